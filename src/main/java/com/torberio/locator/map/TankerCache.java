/*
 * Keeps an in-memory, process-wide list of fuel stations mirrored in the SQLite table
 * TankerKoenigPlace. On first access the constructor reads every stored row and merges it in.
 * mergeTankerList merges fresh results by place id, and refresh writes the list back, updating the
 * prices of known stations and inserting the rest. Newly inserted stations start a local icon
 * load, whose results reach LocalIconsCache through onIconsLoaded, and are passed to the
 * registered listeners. Lookups by map position return the first station within RELEVANT_DISTANCE
 * metres.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.provider.BaseColumns;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.tankerkoenig.Tanker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Elements are Tanker objects in insertion order; merged entries are appended at the end.
 */
public class TankerCache extends CopyOnWriteArrayList implements
		IconListener {
	private static final long serialVersionUID = 5278849873298320238L;
	private static TankerCache instance;
	private static String tableName = "TankerKoenigPlace";
	private CacheDatabaseHelper repo = null;
	/**
	 * Both distances come from integer resources and are compared with distances in metres. They
	 * are read in field initializers, so App's context must exist before the first getInstance
	 * call.
	 */
	private final double RELEVANT_DISTANCE = App.getAppContext()
			.getResources().getInteger(R.integer.RELEVANT_DISTANCE);
	private final double LOCATOR_DISTANCE = App.getAppContext()
			.getResources().getInteger(R.integer.LOCATOR_DISTANCE);
	private List TankerCacheNewItemAppereanceListeners = new ArrayList();
	/**
	 * Supplies the current position used by isFarFromCurrent.
	 */
	private final RecentLocationCache mRecentLocationCache = RecentLocationCache.getInstance(App.getAppContext());
	/**
	 * The icon task in flight, kept so that a newer request can cancel it.
	 */
	private IconLoaderTask mlocalIconRequest = null;
	private final String TAG = TankerCache.class.getSimpleName();
	
	// singleton accessor
	public static synchronized TankerCache getInstance(Context context) {
		// Built lazily under the class lock, so concurrent first calls share one instance; only
		// the first caller's context reaches CacheDatabaseHelper.
		if (instance == null) {
			instance = new TankerCache(context);
		} 
		return instance;
		
	}

	public TankerCache(Context ctx) {
		super();
		repo = CacheDatabaseHelper.getInstance(ctx);		
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			// Rows are read only when the table already exists in sqlite_master; otherwise the
			// cache starts empty and only the error is logged.
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null);
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					cursor.close();
					// includeFar true loads every row without the distance filters.
					ArrayList loadedTankers = loadTankers(db, true);
					mergeTankers(loadedTankers);
					cursor.close();
					repo.close();
				} else {
					cursor.close();
					repo.close();
					Log.e("Init", "connection to the CNG db is not possible");
				}
			}
		}
	}

	private ArrayList loadTankers(SQLiteDatabase db, boolean includeFar) {
		// now, DB is accessible, and we can read saved places
		ArrayList tankerKoenigPlaces = new ArrayList();
		
		// Each row becomes a Tanker built from PlaceId, Name, Brand, Price, Address, the X and Y
		// coordinates and the row id.
		String query = "select * from " + tableName;
		Cursor cursor = db.rawQuery(query, null);

		if (cursor != null) {
			if (cursor.getCount()>0) {
				int colPlaceId = cursor.getColumnIndex("PlaceId");
				int colInternalId = cursor.getColumnIndex(BaseColumns._ID);
				int colPrice = cursor.getColumnIndex("Price");
				int colBrand = cursor.getColumnIndex("Brand");				
				int colName = cursor.getColumnIndex("Name");				
				int colAddress = cursor.getColumnIndex("Address");								
				int colX = cursor.getColumnIndex("X");				
				int colY = cursor.getColumnIndex("Y");
				
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
			        Tanker t = new Tanker(cursor.getString(colPlaceId),
			        		cursor.getString(colName),
			        		cursor.getString(colBrand),
			        		cursor.getString(colPrice),
			        		cursor.getString(colAddress),
			        		cursor.getFloat(colX),
			        		cursor.getFloat(colY),
			        		cursor.getInt(colInternalId));
			        
			        if (includeFar) {
				        tankerKoenigPlaces.add(t);
			        } else {
			        	if (!hasNearbyTanker(t) && !isFarFromCurrent(t)){
					        tankerKoenigPlaces.add(t);
			        	}
			        }
			        cursor.moveToNext();
				}
				// Icons are requested for everything loaded, which cancels any icon request still
				// running.
				requestLocalIcons(tankerKoenigPlaces);
			}
			cursor.close();
		}
		return tankerKoenigPlaces;
	}

	/**
	 * A stored station matches either by place id, ignoring case, or by lying within
	 * RELEVANT_DISTANCE metres; saveTankers uses this to choose between update and insert.
	 * Example: if RELEVANT_DISTANCE were 50, a station 30 m from a stored one with a different id
	 * would still count as known.
	 */
	private boolean containsTanker(ArrayList list, Tanker tanker) {
		Iterator it = list.iterator();
		// The two Location objects are reused, and only their coordinates change for each
		// comparison.
		Location storedLocation = new Location("a");
		Location tankerLocation = new Location("b");
		tankerLocation.setLongitude(tanker.getLongitude());
		tankerLocation.setLatitude(tanker.getLatitude());
		while(it.hasNext()){
			Tanker stored = (Tanker) it.next();
			storedLocation.setLongitude(stored.getLongitude());
			storedLocation.setLatitude(stored.getLatitude());
			if(stored.getPlaceId().equalsIgnoreCase(
					tanker.getPlaceId())
					|| storedLocation.distanceTo(tankerLocation) < RELEVANT_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first cached station, in list order, whose distance is at most
	 * RELEVANT_DISTANCE, or null when none is that close.
	 */
	private Tanker findTankerAt(LatLng requestedCoords) {
		Tanker ret = null;
		Location requestedLocation = new Location("b");
		requestedLocation.setLatitude(requestedCoords.latitude);
		requestedLocation.setLongitude(requestedCoords.longitude);
		Iterator it = this.iterator();
		while(it.hasNext()){
			Tanker stored = (Tanker) it.next();
			Location storedLocation = new Location("a");
			storedLocation.setLongitude(stored.getLongitude());
			storedLocation.setLatitude(stored.getLatitude());
			float distance = storedLocation.distanceTo(requestedLocation);
			Log.i("FindTankerPlace", Float.toString(distance));
			if(distance <= RELEVANT_DISTANCE) {
				ret = stored;
				break;
			}
		}
		return ret;
	}

	private void saveTankers() {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			ArrayList listAdded  = new ArrayList();
			ContentValues content = null;
			// Stored rows are read again on each save, so rows written earlier in the session
			// count as known.
			ArrayList dbTankerKoenigPlaces = loadTankers(db, true);			
			Iterator it = this.iterator();
			while(it.hasNext()){
				content = new ContentValues();
				Tanker t = (Tanker) it.next();
				content.put("Price", t.getPrice());
				if (containsTanker(dbTankerKoenigPlaces, t)) {
					// tanker already known, updating price only
					Log.i(tableName, "place already known and being updated");
		            // Only Price is in content here, so the other columns of the row keep their
		            // stored values.
		            db.update(tableName, content, "placeId=?", new String[] { t.getPlaceId() });
				} else {
					content.put("placeId", t.getPlaceId());
					content.put("Name", t.getName());
					content.put("Brand", t.getBrand());
					content.put("Address", t.getFormattedAddress());
					// A station with a latitude or longitude of zero or below is neither stored
					// nor reported as added. Latitude goes to X and longitude to Y.
					if (t.getLatitude() > 0 && t.getLongitude() > 0) {
						content.put("X", t.getLatitude());
						content.put("Y", t.getLongitude());
						// A constraint violation is only logged, and the station stays out of
						// listAdded.
						try {
							db.insert(tableName, null, content);
							// this one was added, notifying listeners
							listAdded.add(t);
						} catch (SQLiteConstraintException sLE) {
							Log.i(tableName,  "place already known and throws integrity exception");
						}
					}
				}
			}
			// The connection is closed before the icon request and the listener calls, which
			// receive the list of inserted stations even when it is empty.
			repo.close();
			// now, requesting icons for the added places
			requestLocalIcons(listAdded);
			notifyNewTankers(listAdded);
		}
	}

	/**
	 * The cache registers as icon listener only on the first call. Each later call cancels the
	 * previous request and loads with a new task, since a task runs only once.
	 */
	private void requestLocalIcons(ArrayList listAdded) {
		if (mlocalIconRequest == null) {
			mlocalIconRequest = new IconLoaderTask();
			IconLoaderTask.addListener(this);
		} else {
			mlocalIconRequest.cancel(true);
			mlocalIconRequest = new IconLoaderTask();
		}
		mlocalIconRequest.queryLocalIcons(listAdded);
	}

	/**
	 * Unlike containsTanker, this needs both the same place id and a distance below
	 * RELEVANT_DISTANCE, and it checks the in-memory list instead of stored rows.
	 */
	private boolean hasNearbyTanker(Tanker tanker) {
		ListIterator it;
		Location tankerLocation = new Location("b");
		tankerLocation.setLongitude(tanker.getLongitude());
		tankerLocation.setLatitude(tanker.getLatitude());

		it = this.listIterator();
		while (it.hasNext()) {
			Tanker stored = (Tanker) it.next();        
			Location storedLocation = new Location("a");
			storedLocation.setLongitude(stored.getLongitude());
			storedLocation.setLatitude(stored.getLatitude());

			if(stored.getPlaceId().equalsIgnoreCase(tanker.getPlaceId()) && storedLocation.distanceTo(tankerLocation) < RELEVANT_DISTANCE) {
				return true;
			}
		}
		return false;
	}

	private void notifyNewTankers(List addedTankers){
		// Listeners are called in registration order on the caller's thread, each with the same
		// list.
		Iterator it = TankerCacheNewItemAppereanceListeners.iterator();
		while (it.hasNext()) {
			StationsLoadedListener listener = (StationsLoadedListener) it.next();
			listener.onStationsUpdated(addedTankers);
		}
	}

	/**
	 * When no cached station is close enough, the cache is reloaded from the database and merged,
	 * but this call still returns null; a repeated call can then find the reloaded station.
	 */
	public Tanker getTankerAt(LatLng requestedCoords) {
		Tanker tanker = findTankerAt(requestedCoords);
		if (tanker == null) {
			// if not found, the cache is reloaded from DB
			repo = CacheDatabaseHelper.getInstance(App.getAppContext());
			SQLiteDatabase db = repo.getWritableDatabase();
			if (db != null) {
				ArrayList loadedTankers = loadTankers(db, true);
				mergeTankers(loadedTankers);
				repo.close();
			}
		}
		return tanker;
	}

	public void refresh() {
		saveTankers();
	}

	/**
	 * Listeners go into a plain ArrayList with no duplicate check; notifyNewTankers casts each one
	 * to StationsLoadedListener.
	 */
	public void addListener(StationsMapController listener) {
		TankerCacheNewItemAppereanceListeners.add(listener);
	}

	/**
	 * Returns true only when the current position is more than LOCATOR_DISTANCE from the station;
	 * a station at exactly that distance counts as near.
	 */
	public boolean isFarFromCurrent(Tanker t) {
		boolean ret = false;
		Location destination = new Location("b");
		destination.setLongitude(t.getLongitude());
		destination.setLatitude(t.getLatitude());
		LocationContext currentLocation = mRecentLocationCache.getCurrentLocation();
		if(currentLocation.distanceTo(destination) > LOCATOR_DISTANCE) {
			ret = true;
		}
		return ret;
	}

	/**
	 * An empty list leaves the cache unchanged and returns false. An empty cache takes the whole
	 * list. Each iterator over this is a snapshot, so the removals and additions below do not
	 * affect it.
	 */
	boolean mergeTankers(ArrayList list) {
		boolean ret = false;
		if (list.isEmpty()) {
			
		} else {
			Iterator newIter = list.iterator();
			Iterator degrowingIterator = this.iterator();
			// With a non-empty cache, each incoming station first drops every cached entry with
			// the same place id, ignoring case, and is then appended. Example: cache [A "ab1", B
			// "cd2"] merged with [A2 "AB1"] becomes [B, A2].
			if (!this.isEmpty()) {
				ret = true;
				while(newIter.hasNext()) {
					Tanker newValue = (Tanker )newIter.next();
					// when caching from a new incoming list, we first remove the old entries with the same place id
					degrowingIterator = this.iterator();
					while (degrowingIterator.hasNext()) {
						Tanker oldValue = (Tanker) degrowingIterator.next();
						if(oldValue.getPlaceId().equalsIgnoreCase(newValue.getPlaceId())){
							super.remove(oldValue);
						}
					}
					// ret ends as the result of the last add, which is true for a
					// CopyOnWriteArrayList.
					ret = super.add(newValue);						
				}
			} else {
				ret = super.addAll(list);
			}
		}		
		return ret;
	}
	
	/**
	 * The cast needs an ArrayList; any other List type throws ClassCastException.
	 */
	public boolean mergeTankerList(List list) {
		return mergeTankers((ArrayList)list);
	}

	@Override
	public void onIconsLoaded(List iconContainer) {
		Log.i (TAG, "onLocalIconAppearance " + iconContainer.size() + " icons");
		// Loaded icons go straight into the shared LocalIconsCache.
		LocalIconsCache.getInstance().addAll(iconContainer);
	}
}
