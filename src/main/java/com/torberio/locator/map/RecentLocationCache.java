/*
 * Tracks a history of LocationContext entries restored from a SQLite table, and the current
 * location that the place and station caches measure against, behind a lazily created singleton.
 * setCurrentLocation appends the location, persists it when it is far enough from the previous
 * entry, and tells listeners. getCurrentLocation returns the last location set, or falls back to
 * the newest list entry.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RecentLocationCache extends ArrayList {

	private static final long serialVersionUID = 3166749860098330218L;
	private static RecentLocationCache instance = null;
	private static String tableName = "RecentLocation";

	private CacheDatabaseHelper repo = null;
	/**
	 * Null until setCurrentLocation accepts a location, or until getCurrentLocation fills it from
	 * the list.
	 */
	private LocationContext mCurrentLocation = null;
	private List LocationAppearanceListeners = new ArrayList();
	private final double RELEVANT_DISTANCE = App
			.getAppContext()
			.getResources()
			.getInteger(
					R.integer.RELEVANT_DISTANCE);

	public RecentLocationCache(Context ct) {
		super();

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
					// Adds rows straight into this list instead of returning them.
					loadLocations(db);

					cur.close();
					repo.close();
				} else {
					cur.close();
					repo.close();
					Log.e("Init", "connection to the CNG db is not possible");
				}
		}
	};

	public static synchronized RecentLocationCache getInstance(Context ct) {
		if (instance == null) {
			instance = new RecentLocationCache(ct);
		}
		return instance;
	}

	private void loadLocations(SQLiteDatabase db) {

		Cursor cur = db.rawQuery("select * from " + tableName, null);
		if (cur != null)
			if (cur.getCount() > 0) {

				int iLat = cur.getColumnIndex("latitude");
				int iLon = cur.getColumnIndex("longitude");

				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					Location item = new Location("");
					item.setLatitude(cur.getFloat(iLat));
					item.setLongitude(cur.getFloat(iLon));

					// The first row is always kept, because the list starts empty. Later rows are
					// kept only while no kept entry lies farther than RELEVANT_DISTANCE from them:
					// with a threshold of 100, rows 50 and then 300 units from the first give
					// keep, then skip.
					if (!hasDistantLocation(item))
						add(new LocationContext(item, null));

					cur.moveToNext();
				}

				cur.close();
			} else
				cur.close();
	}

	private boolean hasDistantLocation(Location loc) {
		for (LocationContext pl : (Iterable<LocationContext>) this) {
			if (pl.distanceTo(loc) > RELEVANT_DISTANCE)
				return true;
		}
		return false;
	}

	private void saveLocation(LocationContext location) {
		persistLocation(location);
	}

	/**
	 * Latitude and longitude are the only columns written.
	 */
	private void insertLocation(SQLiteDatabase db, LocationContext item) {
		ContentValues cv = new ContentValues();

		cv.put("longitude", item.getLongitude());
		cv.put("latitude", item.getLatitude());

		try {
			db.insert(tableName, null, cv);
		} catch (SQLiteConstraintException ex) {
			Log.i(tableName, "location already known");
		}
	}
	
	/**
	 * A location is written only when it is the first entry or lies farther than RELEVANT_DISTANCE
	 * from the entry before it, the item itself being the last entry; the connection is closed
	 * either way.
	 */
	private void persistLocation(LocationContext item) {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			// get(size() - 2) is the entry before item only because setCurrentLocation appends
			// item before saving it; calling this in another order would compare against the wrong
			// entry.
			if (size() < 2 || ((LocationContext) get(size() - 2)).distanceTo(item) > RELEVANT_DISTANCE)
				insertLocation(db, item);
			repo.close();
		}
	}

	/**
	 * Returns null when no location was ever set and the list is empty.
	 */
	public LocationContext getCurrentLocation() {
		if (mCurrentLocation == null && size() > 0)
			mCurrentLocation = (LocationContext) this.get(size() - 1);
		return mCurrentLocation;
	}

	/**
	 * Locations with a zero latitude or a zero longitude are ignored entirely: they are not
	 * stored, persisted or announced.
	 */
	public void setCurrentLocation(LocationContext location) {
		if (location != null)
			if (location.getLatitude() != 0 && location.getLongitude() != 0) {
				mCurrentLocation = location;

				// Appending comes before saveLocation, whose distance check relies on this entry
				// being last.
				add(mCurrentLocation);
				saveLocation(mCurrentLocation);
				for (LocationContextListener listener : (List<LocationContextListener>) LocationAppearanceListeners) {
					listener.onLocationContext(location);
				}
			}
	}

	public void addListener(LocationContextListener listener) {
		LocationAppearanceListeners.add(listener);
	}

	/**
	 * Listeners may receive null if no current location has been set or restored.
	 */
	public void notifyListeners() {
		for (LocationContextListener listener : (List<LocationContextListener>) LocationAppearanceListeners) {
			listener.onLocationContext(mCurrentLocation);
		}
	}

	public boolean isRepoReady() {
		return repo.isSchemaCreated();
	}
}
