/*
 * Coordinates station searches, the station caches and the station markers on one GoogleMap.
 * requestStationsAround starts a LocationStationsTask whose answer reaches onTankers. onTankers
 * merges the stations into TankerCache, saves a details entry per station through
 * onStationsRefreshed, removes the earlier markers and draws the new ones. setMap instead draws
 * every cached station. Markers from either path go into one shared list, which onIconsLoaded
 * walks to swap default pins for brand icons and fitMapToMarkers uses to frame the camera.
 * MarkersListeners hear when markers are cleared or removed.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torberio.locator.tankerkoenig.DetailsListener;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.Tanker;
import com.torberio.locator.tankerkoenig.TankerList;
import com.torberio.locator.tankerkoenig.TankerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StationsMapController implements IconListener, StationsLoadedListener, StationsUpdateListener, DetailsListener, TankerListener {

    private static StationsMapController instance;

    /**
     * The application context, set by the first getInstance and used to reach RecentLocationCache.
     */
    private static Context context;
    private TankerCache tankerCache = null;
    private GoogleMap map = null;
    private RecentLocationCache recentLocationCache = null;
    public LocationStationsTask gasStationRequester = null;
    private StationsReceiver stationsReceiver = null;
    private TankerDetailsCache tankerDetailsCache = null;
    /**
     * Null until the first onIconsLoaded, so markers drawn before then keep the default pin until
     * that call swaps their icons.
     */
    private LocalIconsCache localIconsCache = null;
    /**
     * Created lazily and emptied only by onTankers; its iterators walk a snapshot, so adding
     * markers during a walk doesn't disturb it.
     */
    private CopyOnWriteArrayList markers = null;
    /**
     * A raw list filled only by addListener, so every element is a MarkersListener.
     */
    private List listeners = new ArrayList();

    public StationsMapController(Context context, GoogleMap map) {
        this.map = map;
        gasStationRequester = new LocationStationsTask();
        gasStationRequester.addListener(this);
        stationsReceiver = new StationsReceiver();
        stationsReceiver.addListener(this);
        tankerCache = TankerCache.getInstance(context);
        tankerCache.addListener(this);
        tankerDetailsCache = TankerDetailsCache.getInstance(context);
        // The icon listener is registered on the IconLoaderTask class as a whole, not on one task
        // object.
        IconLoaderTask.addListener(this);
    }

    public static synchronized StationsMapController getInstance(Context context, GoogleMap map) {
        if (instance == null) {
            StationsMapController.context = context.getApplicationContext();
            instance = new StationsMapController(StationsMapController.context, map);
        }

        return instance;
    }

    private void notifyMarkersCleared() {
        for (Object l: listeners) {
            ((MarkersListener)l).onMarkersCleared();
        }
    }

    private static void fitMapToMarkers(CopyOnWriteArrayList markers, GoogleMap map) {
        // LatLngBounds.Builder.build fails when no point was included, so an empty list leaves the
        // camera where it is.
        if(markers == null || markers.size() == 0) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for(Object marker: markers) {
            boundsBuilder.include(((Marker)marker).getPosition());
        }
        LatLngBounds bounds = boundsBuilder.build();
        // With no padding, the outermost markers sit on the map's edge.
        int padding = 0;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        map.animateCamera(cu);
    }

    private void onTankerListLoaded(TankerList tankerList) {
        addStationMarkers(tankerList.results);
    }

    private void notifyStationsRemoved(List tankers) {
        for (Object l: listeners) {
            ((MarkersListener)l).onMarkersRemoved();
        }
    }

    private void addStationMarkers(List tankers) {
        if(recentLocationCache == null) {
            recentLocationCache = RecentLocationCache.getInstance(context);
        }
        // Without a map nothing is drawn; setMap draws the cached stations once a map arrives.
        if(tankers == null || map == null) {
            return;
        }
        if(markers == null) {
            markers = new CopyOnWriteArrayList();
        }
        BitmapDescriptor defaultMarker =
                BitmapDescriptorFactory.defaultMarker(140.0f);
        // Each element must be a Tanker, since the casts below fail on anything else.
        for (Object t : tankers) {
            // Stations that the cache reports as far from the current location get no marker.
            if(tankerCache.isFarFromCurrent((Tanker)t)) {
                continue;
            }
            BitmapDescriptor markerIcon = defaultMarker;
            double lat = ((Tanker)t).getLatitude();
            double lon = ((Tanker)t).getLongitude();
            LatLng position = new LatLng(lat, lon);
            LatLng markerPosition = new LatLng(position.latitude, position.longitude);
            if(localIconsCache != null) {
                LocalIcon localIcon = localIconsCache.getIcon(((Tanker) t).getBrand());
                if (localIcon != null) {
                    BitmapDescriptor brandIcon = BitmapDescriptorFactory.fromBitmap(localIcon.getBitmap());
                    if (brandIcon != null) {
                        markerIcon = brandIcon;
                    }
                }
            }
            Log.i("locator TankerRequestingMachine", markerPosition.toString());
            // The brand becomes the title, which onIconsLoaded later matches against icon brands.
            Marker m = map.addMarker(new MarkerOptions()
                    .icon(markerIcon)
                    .position(markerPosition)
                    .title(((Tanker) t).getBrand()));
            markers.add(m); // store markers separately to update their meaning on icons loaded
        }
        // Frames every marker in the list, including ones from earlier calls that weren't removed.
        fitMapToMarkers(markers, map);
    }

    void requestStationsAround(Location location) {
        if(gasStationRequester == null) {
            gasStationRequester = new LocationStationsTask();
            gasStationRequester.addListener(this);
        }
        // A search that is still running isn't started again; otherwise the same radius and type
        // are sent each time.
        if(gasStationRequester.getStatus() != AsyncTask.Status.RUNNING) {
            gasStationRequester.search(location, 10, "e5");
        }
    }

    public void setMap(GoogleMap map) {
        if(recentLocationCache == null) {
            recentLocationCache = RecentLocationCache.getInstance(context);
        }
        if(tankerCache == null) {
            return;
        }
        // A null argument keeps the map already held.
        if(map != null) {
            this.map = map;
        }
        if(this.map == null) {
            return;
        }
        if(markers == null) {
            markers = new CopyOnWriteArrayList();
        }
        BitmapDescriptor defaultMarker =
                BitmapDescriptorFactory.defaultMarker(140.0f);
        // Walks the whole cache and adds markers without removing the ones already drawn.
        for (Object t : tankerCache) {
            if(tankerCache.isFarFromCurrent((Tanker)t)) {
                continue;
            }
            BitmapDescriptor markerIcon = defaultMarker;
            double lat = ((Tanker)t).getLatitude();
            double lon = ((Tanker)t).getLongitude();
            LatLng position = new LatLng(lat, lon);
            LatLng markerPosition = new LatLng(position.latitude, position.longitude);
            if(localIconsCache != null) {
                LocalIcon localIcon = localIconsCache.getIcon(((Tanker) t).getBrand());
                if (localIcon != null) {
                    BitmapDescriptor brandIcon = BitmapDescriptorFactory.fromBitmap(localIcon.getBitmap());
                    if (brandIcon != null) {
                        markerIcon = brandIcon;
                    }
                }
            }
            Log.i("locator TankerRequestingMachine", markerPosition.toString());
            Marker m = this.map.addMarker(new MarkerOptions()
                    .icon(markerIcon)
                    .position(markerPosition)
                    .title(((Tanker) t).getBrand()));
            markers.add(m); // store markers separately to update their meaning on icons loaded
        }
        fitMapToMarkers(markers, this.map);
    }

    public void addListener(MarkersListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onTankers(TankerList tankerList) {
        // Listeners hear onMarkersCleared before the merge and again once the earlier markers are
        // off the map, just before the new ones are drawn.
        notifyMarkersCleared();
        // A null list stops after the first notice and leaves the earlier markers on the map.
        if(tankerList != null) {
            tankerCache.mergeTankerList(tankerList.results);
            tankerCache.refresh();
            List stations = new ArrayList();
            for (Object t : tankerList.results) {
                String placeId = ((Tanker)t).getPlaceId();
                // Only the place id and name are known here, so the third argument stays null.
                StationDetails station = new StationDetails(placeId, ((Tanker)t).getName(), null);
                stations.add(station);
            }
            // The details are merged and saved before the markers change.
            onStationsRefreshed(stations);
            if(markers != null) {
                for (Object marker : markers) {
                    ((Marker)marker).remove();
                }
                // Old markers leave the map and the list before new ones are drawn, so the list
                // and the camera framing cover only the new stations.
                markers.clear();
            }
            notifyMarkersCleared();
            onTankerListLoaded(tankerList);
        }
    }
    @Override
    public void onDetails(List stations) {
        // Merged without saving, unlike onStationsRefreshed.
        tankerDetailsCache.mergeDetailList(stations);
    }

    @Override
    public void onIconsLoaded(List icons) {
        localIconsCache = LocalIconsCache.getInstance();
        localIconsCache.addAll(icons);
        if (markers != null) {
            for (Object marker : markers) {
                for (Object icon : icons) {
                    // Matches when the icon's brand appears anywhere in the title; for example,
                    // the title "A1 West" takes the icon for brand "A1". The first match wins,
                    // even when its bitmap gives no descriptor.
                    if (((Marker)marker).getTitle().contains(((LocalIcon)icon).getBrand())) {
                        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(((LocalIcon)icon).getBitmap());
                        if (markerIcon != null) {
                            ((Marker)marker).setIcon(markerIcon);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onStationsUpdated(List stations) {
        if(stations != null && stations.size() != 0) {
            // Listeners hear of a removal, but markers already drawn stay on the map and in the
            // list, and the new ones are added on top.
            notifyStationsRemoved(stations);
            // stations must hold Tanker objects, because addStationMarkers casts each one.
            addStationMarkers(stations);
        }
    }

    @Override
    public void onStationsRefreshed(List stations) {
        tankerDetailsCache.mergeDetailList(stations);
        tankerDetailsCache.save();
    }
}
