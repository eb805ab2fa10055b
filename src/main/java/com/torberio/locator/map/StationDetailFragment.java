/*
 * Shows one fuel station's details next to a map centred on its position: address, brand, E5, E10
 * and diesel prices, opening status, phone, photo and distance. onView binds the views, gets the
 * caches and registers for location fixes. onMapReady moves the camera and calls onRefresh, which
 * starts a details fetch for the tanker cached at position; onDetails stores the result, and
 * updatePriceDetails fills the views. Location fixes update the distance through onLocation. Popup
 * instances hold notUsableIndex in pageIndex and paging ones a higher index; position comes from
 * the constructor or from the arguments in onActivityCreated.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.Builder;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.places.Place;
import com.torberio.locator.tankerkoenig.DetailsListener;
import com.torberio.locator.tankerkoenig.DetailsStatus;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.Tanker;
import com.torberio.locator.tankerkoenig.TankerDetailsOverrides;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StationDetailFragment extends BaseMapFragment implements ConnectionCallbacks, OnConnectionFailedListener, MarkersListener, LocationCallback, DetailsListener {
	
	/**
	 * Any pageIndex above this value marks a paging instance; popup instances hold it. Both
	 * constants are read through App's context when the class loads, so that context must exist by
	 * then.
	 */
	private static final int notUsableIndex = App.getAppContext().getResources().getInteger(R.integer.NOT_USABLE_INDEX);
	/**
	 * Zoom level used when onMapReady centres the camera on position.
	 */
	private static final int cameraZoomPoi = App.getAppContext().getResources().getInteger(R.integer.CAMERA_ZOOM_POI);
	/**
	 * Static, so the listener from the last setBackToMapListener call is shared by every instance.
	 * notifyBackToMap dereferences it without a null check, so it must be set before the
	 * back button is used.
	 */
	private static BackToMapListener listener=null;
	private static String tag = StationDetailFragment.class.getSimpleName();
	
	private ImageView placeImage;
	private TextView cityView=null;
	private TextView telephoneView=null;
	private Button backButton;
	private Button navigateButton;
	
	/**
	 * Key for every cache lookup and the camera target; set by the popup constructor or by
	 * onActivityCreated.
	 */
	private LatLng position = null;
	private PetrolstationCache petrolstationCache = null;
	Place place = null;
	private PlacesCache placesCache = null;
	private TankerCache tankerCache = null;
	/**
	 * Created in onView; onRefresh adds this fragment as its listener on each fetch.
	 */
	private StationsReceiver detailsTask = null;
	private PhotosCache photosCache = null;
	private LocationTracker locationTracker = null;
	private GoogleApiClient apiClient = null;
	private int pageIndex = 0;
	private TextView providerView = null;
	private TableLayout priceTable;
	private TextView e5View=null,e10View=null,dieselView=null,openingTimesView=null;
	private TextView distanceView = null;
	private TextView timestampView = null;
	/**
	 * Latest fix from onLocation; while it is null the distance helpers leave the view unchanged.
	 */
	private Location location = null;
	private Tanker tanker = null;
	/**
	 * Set by onDetails; updatePriceDetails shows prices only when it is non-null.
	 */
	private StationDetails tankerDetails = null;
	/**
	 * Loaded from assets on each construction; the three price views use it.
	 */
	private final Typeface digitalFont = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/digital-7.ttf"); 

	public StationDetailFragment() {
	}

	public StationDetailFragment(LatLng pos,int res, int cId) {
		super(res, cId);
		position = pos;
		pageIndex = notUsableIndex;// indicate at once that the fragment is built for popup windows not paging
	}
	
	/**
	 * Provide parameterized instance of fragment
	 */
	public static StationDetailFragment newInstance(LatLng pos,int res, int cId) {
		// Values go both into fields and into arguments, so an instance rebuilt through the no-arg
		// constructor can restore them in onActivityCreated.
		StationDetailFragment f = new StationDetailFragment(pos,res, cId);
		Bundle args = new Bundle();
		args.putInt("pos", notUsableIndex);// indicate at once that the fragment is built for popup windows not paging
		args.putInt("ressourceID", res);
		args.putInt("map_containerID", cId);
		// onActivityCreated reads these coordinates back when "pos" is above notUsableIndex or the
		// instance was rebuilt through the no-arg constructor.
		args.putDouble("lat", pos.latitude);
		args.putDouble("lng", pos.longitude);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * Gathers title, subtitle and phone for item. A nearby place supplies all three and, when
	 * cached, its photo; a nearby petrol station then replaces title and subtitle with city and
	 * provider, keeping the place's phone. As side effects it stores the place in the field and
	 * starts distance moves.
	 */
	private StationInfo buildDetails(LatLng item) {
		String city="",provider="",detail = "";
		place = placesCache.getNearby(item);
		if (place != null) {
			city = place.getTitle();
			provider = place.getSubtitle();
			detail = place.getPhoneNumber();
			if(place.photo != null && photosCache != null) {
				Bitmap photo = photosCache.getPhotoBitmap(place.photo.photo_reference);
				if (photo != null) {
					placeImage.setImageBitmap(photo);
				}
				
			}
		}
		PetrolStation station = petrolstationCache.getNearby(item);
		if (station != null) {
			// Two moves start from the same current x, one toward x-60 and one toward x+60, each
			// on its own runnable.
			showPetrolDistance(distanceView, station, location,-60);
			showPetrolDistance(distanceView, station, location,60);
			city = station.getCity();
			provider = station.getProvider();
		}
		StationInfo info = new StationInfo(this, city, provider, detail);
		return info;
	}
	
	/**
	 * Returns kilometres with one decimal, e.g. 2345 m gives 2.3, formatted in the default locale
	 * so the separator may be a comma; with no station or no fix it returns placeholder text.
	 */
	private static String formatPetrolDistance(PetrolStation station, Location location) {
		String distance = "wird berechnet...";
		if(station != null && location != null) {
			// The provider name has no effect on distanceTo.
			Location stationLocation = new Location("a");
			stationLocation.setLatitude(station.getLatitude());
			stationLocation.setLongitude(station.getLongitude());
			
			float meters = stationLocation.distanceTo(location);
			float kmeters = meters/1000;
			
			distance = String.format("%.1f",kmeters);
		}
		return distance;
	}
	
	private static String formatTankerDistance(Tanker tanker, Location location) {
		String distance = "wird berechnet...";
		if(tanker != null && location != null) {
			Location tankerLocation = new Location("a");
			tankerLocation.setLatitude(tanker.getLatitude());
			tankerLocation.setLongitude(tanker.getLongitude());
			
			float meters = tankerLocation.distanceTo(location);
			float kmeters = meters/1000;
			
			distance = String.format("%.1f",kmeters);
		}
		return distance;
	}

	private static void showOnMap(Context ctx, double lat, double lng,
			String station) {
		// Builds a labelled geo query, e.g. lat 48.1, lng 11.5 and label Label give
		// geo:0,0?q=48.1,11.5(Label).
		Uri gmm = Uri.parse("geo:0,0?q="
				+ Double.toString(lat)
				+ ","
				+ Double
						.toString(lng) + "(" + station + ")");
		Intent i = new Intent(Intent.ACTION_VIEW, gmm);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Throws ActivityNotFoundException if no app handles the intent.
		ctx.startActivity(i);

	}

	private static void launchNavigation(Context ctx, String title) {
		Intent i = new Intent(
				"android.intent.action.navigon.START_PUBLIC");
		i.putExtra("free_text_address", title);
		Log.i(tag, "Launching MobileNavigator "
				+ title);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}

	static void animateTextView(final  TextView tv,final LatLng goal, final LatLngInterpolator latLngInterpolator) {
	    // The view's x is packed into both coordinates, and callers build the goal the same way,
	    // so the LatLng interpolation moves one horizontal value.
	    final LatLng startPosition = new LatLng(tv.getX(),tv.getX());
	    // The Handler binds to the calling thread's looper, so this must run on a looper thread
	    // such as the main thread.
	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();
	    final  AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

	    handler.post(new TextMoveRunnable(start,interpolator,tv,latLngInterpolator,startPosition,goal,handler));
	}
	
	
	private static void showPetrolDistance(TextView distanceView, PetrolStation station, Location location, int offset) {
		if (location != null ) {
			distanceView.setText(formatPetrolDistance(station, location) + " km");
			// The target x is offset pixels from the current x; offset may be negative.
			final float x = distanceView.getX() + offset;
			LatLng position = new LatLng(x,x);
			animateTextView(distanceView, position, new LinearLatLngInterpolator());
		}
		
	}
	
	private static void showTankerDistance(TextView distanceView, Tanker tanker, Location location, int offset) {
		if (location != null ) {
			distanceView.setText(formatTankerDistance(tanker, location) + " km");
			final float x = distanceView.getX() + offset;
			LatLng position = new LatLng(x,x);
			animateTextView(distanceView, position, new LinearLatLngInterpolator());
		}
		
	}

	/**
	 * Each call adds another empty RelativeLayout child to the table.
	 */
	private void showTrafficCone() {
		priceTable.setBackgroundResource(R.drawable.trafficcone);
		RelativeLayout rl = new RelativeLayout(getActivity());
        priceTable.addView(rl);
	}
	
	/**
	 * Returns true only when details arrived fresh, neither stale nor from a parcel. Paging
	 * instances show only city and provider from the station at pageIndex. Popup instances fill
	 * prices, opening status and timestamp from tankerDetails.
	 */
	private boolean updatePriceDetails() {
		boolean fresh = false;
		LatLng currentPosition = TracesCache.getCurrentLocation();
		// Nothing is updated unless the traced current position matches position exactly on either
		// coordinate; e.g. a trace at the same latitude but another longitude still passes.
		if(currentPosition != null
				&& (currentPosition.latitude == position.latitude || currentPosition.longitude == position.longitude) ) {
		
			Log.i(tag, "updating the price details");
			String city ="",provider = "" ,detail = "";
			// Defaults to now, so the timestamp reads as current unless details supply their own
			// time.
			long updatedAt = new Date().getTime();
			if(pageIndex > notUsableIndex) { //permit fool proof behavior
				PetrolStation station = (PetrolStation) petrolstationCache.get(pageIndex);
				city = station.getCity();
				provider = station.getProvider();
				cityView.setText(city);
				providerView.setText(provider);
			} else {
				if (tanker != null) {
					// The leading space makes city non-empty whenever a tanker exists, so the
					// place fallback below supplies title and subtitle only when there is no
					// tanker.
					city += " " + tanker.getFormattedAddress();
					provider += " " + tanker.getBrand();
					if (tankerDetails != null) {
						TankerDetailsOverrides details = tankerDetails.getDetails();
						if (details != null) {
							e5View.setText(details.getE5());
							e5View.setTextSize(60.0F);
							e10View.setText(details.getE10());
							e10View.setTextSize(60.0F);
							dieselView.setText(details.getDiesel());
							dieselView.setTextSize(60.0F);
							DetailsStatus status = details.getOpeningStatus();
							
							// An empty status text leaves the opening view as it was; a closed
							// station gets a red background.
							if(status.getText().length() != 0) {
								if(!status.isOpen())
									openingTimesView.setBackgroundColor(Color.RED);
								else
									openingTimesView.setBackgroundColor(Color.TRANSPARENT);
								openingTimesView.setText(status.getText());
							}
							updatedAt = details.getUpdatedAt();
							fresh = !details.isStale() && !details.isFromParcel();
						} 
					} else {
						// With a tanker but no details yet, the table shows the traffic cone
						// drawable.
						showTrafficCone();
					}
				} 
				// buildDetails runs while the phone view is empty, which stays so when the place
				// has no number.
				if(telephoneView.getText().length() == 0) {
					StationInfo info = buildDetails(position);
					telephoneView.setText(info.getDetail());
					if(city.length() == 0) {
						city = info.getTitle();
						provider = info.getSubtitle();
					}
				}
				cityView.setText(city);
				providerView.setText(provider);
				Log.i(tag, "page fragment "+provider);
				// Relative time at minute resolution, switching to an absolute date once older
				// than a week.
				timestampView.setText(DateUtils.getRelativeDateTimeString(
						rootView.getContext(), 
						updatedAt, 
						DateUtils.MINUTE_IN_MILLIS, 
						DateUtils.WEEK_IN_MILLIS, 
						DateUtils.FORMAT_ABBREV_RELATIVE));
			}
			
		}
		
		
        return fresh;
	}
	
	private void notifyBackToMap() {
		listener.onBackToMap(position);
	}
	
	/******************************************
	 * 
	 * Public API 
	 * 
	 ******************************************/
	@Override
	public void onAdvertisingAppearance() {
		Log.i(tag,"onAdvertisingAppearance");
		if(advertisingLoader != null) {
			// advertisingLoader is created in onCreateView; before that the ad is not shown.
			advertisingLoader.showAd();
		}		
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 ******************************************/
	@Override
	public void setContainerId(int containerId) {
		super.setContainerId(containerId);
	}
	
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onLocation(Location location) {
		this.location = location;
		// Uses the tanker's coordinates; with no tanker yet the placeholder text is shown, moved
		// 90 pixels left.
		showTankerDistance(distanceView, tanker, this.location,-90);
	}
	
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onView(View view) {
		// Every id looked up here must exist in the layout, since each view is used right away or
		// later without null checks.
		cityView = (TextView) view.findViewById(R.id.City);
		providerView = (TextView) view.findViewById(R.id.Provider);
		e5View = (TextView) view.findViewById(R.id.e5);
		e5View.setTypeface(digitalFont);
		e10View = (TextView) view.findViewById(R.id.e10);
		e10View.setTypeface(digitalFont);
		dieselView = (TextView) view.findViewById(R.id.diesel);
		dieselView.setTypeface(digitalFont);
		openingTimesView = (TextView) view.findViewById(R.id.openingtimes);
		
		telephoneView = (TextView) view.findViewById(R.id.Telephone);
		backButton = (Button) view.findViewById(R.id.back2Main);
		backButton.setOnClickListener(this);
		navigateButton = (Button) view.findViewById(R.id.navigate_there);
		navigateButton.setOnClickListener(this);
		placeImage = (ImageView) view.findViewById(R.id.PlacePhoto);
		distanceView = (TextView) view.findViewById(R.id.distance);
		timestampView = (TextView) view.findViewById(R.id.timestamp);
		Context ctx = view.getContext();
		petrolstationCache = PetrolstationCache.getInstance(ctx);
		placesCache = PlacesCache.getInstance(ctx);
		tankerCache = TankerCache.getInstance(ctx);
		detailsTask = new StationsReceiver();
		photosCache = PhotosCache.getInstance(ctx);
		// The API client is handed to the tracker with this fragment as connection callback; the
		// callbacks here are empty.
		apiClient = new Builder(ctx)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		locationTracker = LocationTracker.getInstance(ctx, apiClient);
		// The tracker is shared, so the last fragment to register gets the fixes;
		// setUserVisibleHint registers again when a page becomes visible.
		locationTracker.setCallback(this);
		priceTable = (TableLayout) view.findViewById(R.id.priceTable);
		// onClick has no case for the table, so a tap on it does nothing.
		priceTable.setOnClickListener(this);

	}


	/**
	 * register listener to provide answer to the position change
	 */
	public void setBackToMapListener(BackToMapListener p) {
		listener = p;
	}
	/**
	 * A page shown again fills its views, which the pager may have built anew, from the details
	 * it already has, and takes the tracker's fixes back for its distance.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && cityView != null) {
			locationTracker.setCallback(this);
		}
		if (isVisibleToUser && tankerDetails != null && cityView != null) {
			updatePriceDetails();
		}
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 * for initial update
	 *****************************************/
	@Override
	public void onDetails(List data) {
		// Only the first element is used; the list must be non-empty and hold StationDetails.
		tankerDetails = (StationDetails) data.get(0);
		updatePriceDetails();
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void setResourceId(int resourceId) {
		super.setResourceId(resourceId);
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void tiltCamera(View view) {
		super.tiltCamera(view);
	}
	
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public int getContainerId() {
		return super.getContainerId();
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public int getResourceId() {
		return super.getResourceId();
	}
	/****************************************** 
	 * {@inheritDoc}
	 *****************************************/
	@Override
	public void onMarkersRemoved() {
		
	}

	/****************************************** 
	 * {@inheritDoc}
	 *****************************************/
	@Override
	public void onMarkersCleared() {
		
	}
	
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained, so fields such as position and tanker survive a configuration change.
		setRetainInstance(true);
		// Arguments must be present, as set by newInstance. onCreateView has already run by now,
		// so ids read here serve the next view creation.
		Bundle paramsBundle = getArguments();
		setResourceId(paramsBundle.getInt("ressourceID"));
		setContainerId(paramsBundle.getInt("map_containerID"));
		
		pageIndex = getArguments().getInt("pos");
		// Paging instances take position from the arguments; popup instances keep the one set by
		// the constructor, unless they were rebuilt without it.
		if(pageIndex > notUsableIndex || position == null) {
			position=new LatLng(paramsBundle.getDouble("lat"), paramsBundle.getDouble("lng"));
		}
		Log.i(tag,position.toString()+" page fragment on the screen: "+pageIndex);
	}

	

	/******************************************
	 * 
	 * Controlling
	 * 
	 ******************************************/
	/**
	 * Go back to main view
	 */
	public void onBack(View view) {
		notifyBackToMap();
	}
	
	/******************************************
	 * 
	 * Event handlers
	 * 
	 ******************************************/
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back2Main: onBack(view);
		break;
		case R.id.navigate_there: onNavigateThere(view);
		break;
		}

	}
	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/****************************************** 
	 * {@inheritDoc}
	 * 
	 *****************************************/
	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// The camera jumps without animation, then the details fetch starts.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, cameraZoomPoi));
		onRefresh(rootView);
	}

	public void onNavigateThere(View view) {
		// The map query is labelled with the provider text and navigation gets the city text; if
		// the first start throws, navigation is not launched.
		showOnMap(rootView.getContext(), position.latitude, position.longitude, (String) providerView.getText());
		launchNavigation(rootView.getContext(), (String) cityView.getText());
	}

	public void onRefresh(View view) {
		// Details are fetched only when a tanker with a place id is cached at position. Each fetch
		// registers this fragment with detailsTask again.
		tanker = tankerCache.getTankerAt(position);
		if(tanker != null) {
			List placeIds = new ArrayList();
			String placeID = tanker.getPlaceId();
			if(placeID != null) {
				// A tanker without a place id starts no fetch, so the prices stay empty.
				placeIds.add(placeID);
				detailsTask.addListener(this);
				detailsTask.start(placeIds);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Saves the ids and page index, and coordinates only for popup instances;
			// onActivityCreated reads getArguments, not this bundle.
			outState.putInt("ressourceID", resourceId);
			outState.putInt("map_containerID", containerId);
			outState.putInt("pos", pageIndex);
			Log.i(tag,"SavedInstanceState pos "+pageIndex);
			if(pageIndex <= notUsableIndex) {
				outState.putDouble("lat", position.latitude);
				outState.putDouble("lng", position.longitude);
			}
			super.onSaveInstanceState(outState);
		}
	}

}
