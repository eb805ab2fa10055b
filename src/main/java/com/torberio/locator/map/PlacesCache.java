/*
 * Holds Place objects in memory, backed by a SQLite table, through a lazily created singleton.
 * savePlaces inserts places that are not near a stored row and have positive coordinates, stores
 * each new row id on its place, remembers places without a phone number, and tells registered
 * listeners. applyPhoneNumbers later matches detail results by Google id and updates the stored
 * phone number through that row id. getNearby and isCrowded answer distance queries against the
 * list.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlaceDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Untyped list whose elements are cast to Place wherever it is used.
 */
public class PlacesCache extends ArrayList {

	private static final long serialVersionUID = 3168849871198220218L;
	private static PlacesCache instance = null;
	private static String tableName = "GooglePlacesMapLink";
	private static final String logTag = PlacesCache.class.getSimpleName();

	// places stored without a phone number
	private ArrayList m_placesHeartbeat = new ArrayList();

	private CacheDatabaseHelper repo = null;

	/**
	 * Both thresholds are compared with Location.distanceTo results, so they are meters.
	 */
	private final double RELEVANT_DISTANCE = App.getAppContext()
			.getResources().getInteger(R.integer.RELEVANT_DISTANCE);
	private final double LOCATOR_DISTANCE = App.getAppContext().getResources()
			.getInteger(R.integer.LOCATOR_DISTANCE);

	private final RecentLocationCache mRecentLocationCache;

	/**
	 * Filled by addListener; notifyListeners casts each entry to StationsReceivedListener.
	 */
	private List PlacesCacheNewItemAppereanceListeners = new ArrayList();

	public PlacesCache(Context ct) {
		super();

		mRecentLocationCache = RecentLocationCache
				.getInstance(App.getAppContext());

		repo = CacheDatabaseHelper.getInstance(ct);
		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null) {
			Cursor cur = db
					.rawQuery(
							"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
									+ tableName + "'", null);
			if (cur != null)
				if (cur.getCount() > 0) {
					cur.close();
					// true loads every row unfiltered, so construction needs no current location.
					addAll(loadPlaces(db, true));
					Log.e(logTag, "persistent places count " + size());
					cur.close();
					repo.close();

				} else {
					cur.close();
					repo.close();
					Log.e(logTag,
							"connection to the CNG db is not possible");
				}
		}
	};

	public static synchronized PlacesCache getInstance(Context ct) {
		if (instance == null) {
			instance = new PlacesCache(ct);
		}
		return instance;
	}

	/**
	 * Linear scan returning the first place with an equal Google id, or null.
	 */
	private Place findById(String id) {
		for (Object item : this) {
			Place place = (Place) item;
			if (place.getGoogleId().equals(id))
				return place;
		}
		return null;
	}

	private ArrayList loadPlaces(SQLiteDatabase db, boolean loadAllData) {
		ArrayList<Place> ret = new ArrayList<Place>();
		Cursor cursor = db.rawQuery("select * from " + tableName, null);
		if (cursor != null)
			if (cursor.getCount() > 0) {

				int idIndex = cursor.getColumnIndex("_id");
				int iId = cursor.getColumnIndex("GoogleId");
				int iName = cursor.getColumnIndex("Name");
				int iReference = cursor.getColumnIndex("Reference");
				int iIcon = cursor.getColumnIndex("Icon");
				int iVicinity = cursor.getColumnIndex("Vicinity");
				int iAddress = cursor.getColumnIndex("Address");
				int iPhoneNumber = cursor.getColumnIndex("PhoneNumber");
				int iOpen_now = cursor.getColumnIndex("Open_now");
				int iOpening_hours = cursor.getColumnIndex("Opening_hours");
				int iPhoto_reference = cursor.getColumnIndex("Photo_reference");
				int iX = cursor.getColumnIndex("X");
				int iY = cursor.getColumnIndex("Y");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// The constructor gets an empty string in the tenth position and reads X as
					// longitude and Y as latitude, with the row _id as the last argument.
					Place place = new Place(cursor.getString(iId),
							cursor.getString(iName), cursor.getString(iReference),
							cursor.getString(iIcon), cursor.getString(iVicinity),
							cursor.getString(iAddress),
							cursor.getString(iPhoneNumber),
							cursor.getString(iOpen_now),
							cursor.getString(iOpening_hours), "",
							cursor.getString(iPhoto_reference),
							cursor.getFloat(iX), cursor.getFloat(iY),
							cursor.getInt(idIndex));

					if (loadAllData) {
						ret.add(place);
					} else {
						// Filtering depends on the current list contents and on
						// RecentLocationCache holding a location.
						if (!isDuplicatePlace(place) && !isFarFromCurrent(place))
							ret.add(place);
					}
					cursor.moveToNext();
				}

				cursor.close();
				return ret;
			} else
				cursor.close();
		return ret;
	}

	/**
	 * Returns true when some list entry has the same Google id and lies more than
	 * RELEVANT_DISTANCE away.
	 */
	private boolean isDuplicatePlace(Place p2) {
		Location l2 = new Location("b");
		l2.setLongitude(p2.getLongitude());
		l2.setLatitude(p2.getLatitude());

		for (Place p : (Iterable<Place>) this) {
			Location l1 = new Location("a");
			l1.setLongitude(p.getLongitude());
			l1.setLatitude(p.getLatitude());

			boolean idSame = p.getGoogleId().equals(p2.getGoogleId());

			if (idSame && l1.distanceTo(l2) > RELEVANT_DISTANCE)
				return true;
		}

		return false;
	}

	/**
	 * Scans the whole list without stopping early; any stored place under RELEVANT_DISTANCE makes
	 * the result true.
	 */
	private boolean isNearAnyPlace(ArrayList dbPlaces, Place place) {
		Location l2 = new Location("b");
		l2.setLongitude(place.getLongitude());
		l2.setLatitude(place.getLatitude());

		boolean nearAnyStoredPlace = false;
		for (Place p : (ArrayList<Place>) dbPlaces) {
			Location l1 = new Location("a");
			l1.setLongitude(p.getLongitude());
			l1.setLatitude(p.getLatitude());

			if (l1.distanceTo(l2) < RELEVANT_DISTANCE)
				nearAnyStoredPlace = true;
		}
		return nearAnyStoredPlace;
	}

	/**
	 * The first place in list order at or within RELEVANT_DISTANCE is returned; otherwise the
	 * result is null.
	 */
	private Place findNearby(LatLng pt) {
		Location l2 = new Location("b");
		l2.setLatitude(pt.latitude);
		l2.setLongitude(pt.longitude);

		for (Object item : this) {
			final Place p = (Place) item;

			Location l1 = new Location("a");
			l1.setLongitude(p.getLongitude());
			l1.setLatitude(p.getLatitude());

			if (l1.distanceTo(l2) <= RELEVANT_DISTANCE)
				return p;
		}

		return null;
	}

	private void notifyListeners(final List lnewPt) {
		for (StationsReceivedListener listener : (List<StationsReceivedListener>) PlacesCacheNewItemAppereanceListeners) {
			listener.onStationsReceived(lnewPt);
		}
	}

	private boolean isFarFromCurrent(Place place) {
		Location l2 = new Location("b");
		l2.setLongitude(place.getLongitude());
		l2.setLatitude(place.getLatitude());

		// Strict greater-than: a place exactly LOCATOR_DISTANCE away is not far.
		return mRecentLocationCache.getCurrentLocation().distanceTo(l2) > LOCATOR_DISTANCE;
	}

	/**
	 * For example, a place at longitude 8.5 and latitude 47.3, with no stored row nearby, is
	 * inserted and returned. A place with longitude -3 is neither inserted nor returned, because
	 * both coordinates must be above zero. Listeners are notified even with an empty list.
	 */
	private ArrayList persistNew() {
		SQLiteDatabase db = repo.getWritableDatabase();
		ArrayList storedPlaces = new ArrayList();
		if (db != null) {
			ArrayList dbPlaces = loadPlaces(db, true);

			for (Object item : this) {
				final Place place = (Place) item;
				ContentValues cv = new ContentValues();
				// Compared only with rows read before the loop, so two nearby list places can both
				// be inserted.
				if (!isNearAnyPlace(dbPlaces, place)) {
					cv.put("GoogleId", place.getGoogleId());
					cv.put("Name", place.getName());
					cv.put("Icon", place.getIcon());
					cv.put("Vicinity", place.getVicinity());
					cv.put("Address", place.getAddress());
					cv.put("PhoneNumber", place.getPhoneNumber()); 

					if (place.getLongitude() > 0 && place.getLatitude() > 0) {
						// Calling equals on the literal means a null phone number does not throw,
						// and such a place is not added to the heartbeat list.
						if ("".equals(place.getPhoneNumber()))
							m_placesHeartbeat.add(place);

						cv.put("Photo_reference", place.getPhotoReference());
						cv.put("X", place.getLongitude());
						cv.put("Y", place.getLatitude());

						try {
							// the row id lets updatePhoneNumber find the row
							place.setId((int) db.insertOrThrow(tableName, null, cv));
							storedPlaces.add(place);
						} catch (SQLiteConstraintException ex) {
							Log.i(tableName, "place already known");
						}
					}
				}
			}

			repo.close();

			Log.i(logTag, "places made persistent " + storedPlaces.size());

			// Listeners receive the same list that the method returns.
			notifyListeners(storedPlaces);
		}
		return storedPlaces;
	}

	/**
	 * The row is found by _id, which comes from the insert in persistNew or from the column read
	 * in loadPlaces. The finally block closes the connection even when the update throws. The log
	 * after it also runs when no row matched.
	 */
	private void updatePhoneNumber(Place place) {
		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("PhoneNumber", place.getPhoneNumber());

			try {
				db.update(tableName, cv, "_id=?",
						new String[] { String.valueOf(place.getId()) });
			} catch (SQLiteConstraintException ex) {
				Log.i(logTag, "place already known and throws integrity exception");
			} finally {
				repo.close();
			}

			Log.i(logTag, "place already known and being updated id " + place.getId());

		}
	}

	public Place getNearby(LatLng pt) {
		return findNearby(pt);
	}

	/**
	 * Returns the field itself, not a copy, so callers share and can change it.
	 */
	public ArrayList getHeartbeatPlaces() {
		return m_placesHeartbeat;
	}

	public void addListener(StationsReceivedListener listener) {
		PlacesCacheNewItemAppereanceListeners.add(listener);
	}

	/**
	 * Details whose id matches no cached place are skipped. Each match sets the field directly and
	 * costs one database update.
	 */
	public void applyPhoneNumbers(List placeDetails) {
		for (Object item : placeDetails) {
			final PlaceDetails detail = (PlaceDetails) item;
			Place place = findById(detail
					.getPlaceId());
			if (place != null) {
				place.formatted_phone_number = detail.getFormattedPhoneNumber();
				updatePhoneNumber(place);
			}
		}
	}

	// true when more than 19 cached places lie within the radius
	public boolean isCrowded(Location myOrigin, double radius, String vicinity) {
		// radius is in meters, matching distanceTo. With 25 places inside it, the count reaches 20
		// on the twentieth match and the loop stops, giving true; 19 places give false.
		int placesCount = 0;
		boolean crowded = false;

		for (Object item : this) {
			final Place place = (Place) item;

			Location l1 = new Location("a");
			l1.setLongitude(place.getLongitude());
			l1.setLatitude(place.getLatitude());

			if (l1.distanceTo(myOrigin) < radius) {
				placesCount++;
				if (placesCount > 19) {
					crowded = true;
					break;
				}
			}
		}
		return crowded;
	}

	/**
	 * The list of inserted places that persistNew returns is discarded here.
	 */
	public void savePlaces()
	{
		persistNew();
	}
}
