/*
 * Keeps an in-memory list of petrol stations backed by a SQLite table and shares it through a
 * lazily created singleton. The constructor fills the list with every stored row. reload first
 * writes each list entry that is not within RELEVANT_DISTANCE of a stored row, then clears the
 * list and refills it with rows that lie within LOCATOR_DISTANCE of the current location held by
 * RecentLocationCache. Each database use opens the shared helper's writable connection and closes
 * it when done.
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

import java.util.ArrayList;
import java.util.List;

/**
 * The list is untyped; every loop casts its elements to PetrolStation, so adding any other type
 * fails later at iteration.
 */
public class PetrolstationCache extends ArrayList
{
	private static final long serialVersionUID = 3167749860198110218L;
	private static PetrolstationCache instance = null;
	private static String tableName = "PocketGulliverMapLink";

	/**
	 * Shared connection helper; each method reopens it with getWritableDatabase and closes it
	 * after use.
	 */
	private CacheDatabaseHelper repo = null;

	/**
	 * Distances are compared with Location.distanceTo, which returns meters, so both thresholds
	 * are in meters and are read once per instance.
	 */
	private final double RELEVANT_DISTANCE = App.getAppContext().getResources().getInteger(R.integer.RELEVANT_DISTANCE);
	private final double LOCATOR_DISTANCE = App.getAppContext().getResources().getInteger(R.integer.LOCATOR_DISTANCE);

	private final RecentLocationCache mRecentLocationCache;

	/**
	 * Each entry is cast to PetrolStationsCallback when notifyListeners runs.
	 */
	private List PetrolstationCacheNewItemAppereanceListeners = new ArrayList();

	public PetrolstationCache(Context ct)
	{
		super();

		mRecentLocationCache = RecentLocationCache.getInstance(App.getAppContext());

		repo = CacheDatabaseHelper.getInstance(ct);
		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null)
		{
			// only load when the stations table exists
			Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
			if (cur != null)
				if (cur.getCount() > 0)
				{
					cur.close();
					// Passing true skips the distance filter, so construction does not need a
					// current location from RecentLocationCache.
					addAll(loadStations(db, true));
					
					cur.close();
					repo.close();
					
				} else {
					cur.close();
					repo.close();
					Log.e("Init", "connection to the CNG db is not possible");
				}
		}
	};

	/**
	 * Synchronized so concurrent first calls build only one instance; the context matters only on
	 * the first call.
	 */
	public static synchronized PetrolstationCache getInstance(Context ct)
	{
		if (instance == null)
		{
			instance = new PetrolstationCache(ct);
		}
		return instance;
	}
	
	/**
	 * Returns on the first stored station closer than RELEVANT_DISTANCE (strict less-than); an
	 * empty list yields false.
	 */
	private boolean isNearAny(ArrayList alStations, PetrolStation station)
	{
		for (PetrolStation p : (ArrayList<PetrolStation>) alStations)
		{
			Location l1 = new Location("a");
			l1.setLongitude(p.getLongitude());
			l1.setLatitude(p.getLatitude());
			
			Location l2 = new Location("b");
			l2.setLongitude(station.getLongitude());
			l2.setLatitude(station.getLatitude());
			
			if (l1.distanceTo(l2) < RELEVANT_DISTANCE) return true;
		}
			
		return false;
	}
	
	/**
	 * Returns the first entry, in list order, at or within RELEVANT_DISTANCE of the point, or null
	 * when none is that close.
	 */
	private PetrolStation findNearby(LatLng pt)
	{
		Location l2 = new Location("b");
		l2.setLongitude(pt.longitude);
		l2.setLatitude(pt.latitude);
		
		for (PetrolStation station : (Iterable<PetrolStation>) this)
		{
			Location l1 = new Location("a");
			l1.setLongitude(station.getLongitude());
			l1.setLatitude(station.getLatitude());
			
			if (l1.distanceTo(l2) <= RELEVANT_DISTANCE) return station;
		}
		
		return null;
	}
	
	/**
	 * For example, with list entries A and B where A lies inside RELEVANT_DISTANCE of a stored
	 * row, only B is inserted and listeners receive [B]. Listeners are called even when nothing
	 * was added.
	 */
	private void saveNew()
	{
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null)
		{
			ArrayList alStations = loadStations(db, true);
			
			ArrayList added = new ArrayList();
			
			for (PetrolStation station : (Iterable<PetrolStation>) this)
			{
				ContentValues cv = new ContentValues();
				
				// Entries are compared only with the rows read before the loop, not with rows
				// inserted during it.
				if (!isNearAny(alStations, station))
				{
					cv.put("Country", station.getCountry());
					cv.put("Provider", station.getProvider());
					cv.put("City", station.getCity());
					cv.put("X", station.getLongitude());
					cv.put("Y", station.getLatitude());
			 	
					try
					{
						// insertOrThrow raises SQLiteConstraintException on a constraint
						// violation; catching it lets the remaining stations still be written.
						db.insertOrThrow(tableName, null, cv);
						added.add(station);
					}
					catch (SQLiteConstraintException ex)
					{
						Log.i(tableName, "petrolstation already known");
					}
				}
			}
			
			repo.close();
			
			notifyListeners(added);
		}
		
	}

	/**
	 * A match needs both the same provider string and a distance under RELEVANT_DISTANCE; the
	 * provider of the list entry must not be null.
	 */
	private boolean isDuplicate(PetrolStation pt)
	{
		for (PetrolStation p : (Iterable<PetrolStation>) this)
		{
			Location l1 = new Location("a");
			l1.setLongitude(p.getLongitude());
			l1.setLatitude(p.getLatitude());
			
			Location l2 = new Location("b");
			l2.setLongitude(pt.getLongitude());
			l2.setLatitude(pt.getLatitude());
			
			boolean providerSame = p.getProvider().equals(pt.getProvider());
			
			if (providerSame && l1.distanceTo(l2) < RELEVANT_DISTANCE) return true;
		}
		
		return false;
	}

	/**
	 * Column indexes are resolved once per query. X holds longitude and Y holds latitude, both
	 * read back as float. An empty table yields an empty list.
	 */
	private ArrayList loadStations(SQLiteDatabase db, boolean addDistant)
	{
		ArrayList ret = new ArrayList();
		Cursor cur = db.rawQuery("select * from " + tableName, null);
		if (cur != null)
			if (cur.getCount() > 0)
			{
				int idIndex = cur.getColumnIndex("_id");
				int iCountry = cur.getColumnIndex("Country");
				int iCity = cur.getColumnIndex("City");
				int iPrice = cur.getColumnIndex("Price");
				int iProvider = cur.getColumnIndex("Provider");
				int iX = cur.getColumnIndex("X");
				int iY = cur.getColumnIndex("Y");

				cur.moveToFirst();
				while (!cur.isAfterLast())
				{
					PetrolStation item = new PetrolStation(cur.getString(iCountry), cur.getString(iCity), cur.getString(iProvider),
							cur.getFloat(iX), cur.getFloat(iY),
							cur.getInt(idIndex));
										
					if (addDistant)
					{
						ret.add(item);
					}
					else
					{
						// Both checks run against this list and the current location, so the
						// result depends on when the method is called.
						if (!isDuplicate(item) && !isFarFromCurrent(item)) ret.add(item);
					}
					cur.moveToNext();
				}

				cur.close();
				
				return ret;
			}
			else
				cur.close();
		
		return ret;
	}

	private void notifyListeners(final List lnewPt)
	{
		for (PetrolStationsCallback listener : (List<PetrolStationsCallback>) PetrolstationCacheNewItemAppereanceListeners)
		{
			listener.onStationsLoaded(lnewPt);
		}
	}
	
	public PetrolStation getNearby(LatLng pt)
	{
		return findNearby(pt);
	}
	
	public void reload()
	{
		// saveNew must run before clear, because it iterates the list that clear empties.
		saveNew();
		
		this.clear();
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null)
		{	
			// Passing false applies the LOCATOR_DISTANCE filter, which needs RecentLocationCache
			// to hold a location, because its result is dereferenced.
			this.addAll(loadStations(db, false));	
			repo.close();
		}
	}
	
	/**
	 * Uses a strict greater-than, so a station exactly LOCATOR_DISTANCE away counts as near.
	 */
	public boolean isFarFromCurrent(PetrolStation station)
	{
		Location l2 = new Location("b");
		l2.setLongitude(station.getLongitude());
		l2.setLatitude(station.getLatitude());
		
		return mRecentLocationCache.getCurrentLocation().distanceTo(l2) > LOCATOR_DISTANCE;
	}
}
