/*
 * Holds station details in a process-wide list mirrored in the SQLite table
 * TankerKoenigPlaceDetails, where each row keeps a place id, a name and the overrides serialized
 * as bytes. The constructor loads the stored rows once. mergeDetailList replaces cached entries by
 * id and writes each one straight to the table, updating an existing row or inserting a new one,
 * and save walks the whole list in the same way. findOverrides decides between the two cases,
 * since a null result means no row exists. Listeners hear only about rows newly inserted by save.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torberio.locator.tankerkoenig.DetailsListener;
import com.torberio.locator.tankerkoenig.StationDetails;
import com.torberio.locator.tankerkoenig.TankerDetailsOverrides;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TankerDetailsCache extends CopyOnWriteArrayList{
	private static final long serialVersionUID = 5278849873298320348L;
	private static TankerDetailsCache instance;
	private static String tableName = "TankerKoenigPlaceDetails";	
	private CacheDatabaseHelper repo = null;
	/**
	 * Read by notifyDetailsListeners, which casts each entry to DetailsListener.
	 */
	private List TankerDetailsCacheNewItemAppereanceListeners = new ArrayList();

	// singleton accessor
	public static synchronized TankerDetailsCache getInstance(Context context) {
		// Built once under the class lock; the first caller's context opens the database helper.
		if (instance == null) {
			instance = new TankerDetailsCache(context);
		} 
		return instance;
		
	}

	public TankerDetailsCache(Context ctx) {
		super();
		repo = CacheDatabaseHelper.getInstance(ctx);
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null);
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					// Rows are read only when the table exists. The loaded list is merged into the
					// still-empty cache, so it is added whole and nothing is written back to the
					// table.
					mergeDetails(loadDetails(db));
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

	private ArrayList loadDetails(SQLiteDatabase db) {
		ArrayList ret = new ArrayList();
		
		String query = "select * from "+tableName;
		Cursor cursor = db.rawQuery(query, null);		
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				int colPlaceId = cursor.getColumnIndex("PlaceId");
				int colTimeStamp = cursor.getColumnIndex("TimeStamp");
				int colName = cursor.getColumnIndex("Name");
				int colOverrides = cursor.getColumnIndex("Overrides");
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
			        byte[] blob  = cursor.getBlob(colOverrides);
			        // The Overrides bytes are turned back into a TankerDetailsOverrides through
			        // its Parcelable CREATOR.
			        TankerDetailsOverrides o = (TankerDetailsOverrides) ParcelUtils.createFromBytes(blob, TankerDetailsOverrides.CREATOR);
			        StationDetails tkp = 
		        			new StationDetails(
					        		cursor.getString(colPlaceId),
					        		cursor.getString(colName),							        		
					        		o);
			        // Rows without an Overrides value, such as rows inserted with only id and
			        // name, are skipped. The id check looks at the cache, not at rows collected
			        // earlier in this load.
			        if(blob!=null){
				        if(!containsPlaceId(tkp)){
				          ret.add(tkp);
				        }
			        }
			        cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		Log.i(tableName, "persistent details readen " + ret.size());
		return ret;
	}
	
	/**
	 * Returns null when the database is null or no row has this id. When a row exists but its
	 * bytes yield no object, an empty TankerDetailsOverrides is returned instead, so callers can
	 * read a non-null result as "row exists". The id is bound as a query parameter.
	 */
	private TankerDetailsOverrides findOverrides(SQLiteDatabase db, StationDetails d) {
		TankerDetailsOverrides overrides= null;
		if(db!=null){		
			Cursor cursor = db.rawQuery("select Overrides from '"+tableName+"' where PlaceId=?",
					new String[] { String.valueOf(d.getId()) });
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false) {
				        byte[] blob  = cursor.getBlob(0);
				        overrides = (TankerDetailsOverrides) ParcelUtils.createFromBytes(blob, TankerDetailsOverrides.CREATOR);
				        if(overrides == null) {
				        	overrides = new TankerDetailsOverrides();
				        }
					}				
				}
				cursor.close();
			}
		}	
		return overrides;
	}	
	
	/**
	 * Receives the newly inserted stations; each listener is called in order on the caller's
	 * thread.
	 */
	private void notifyDetailsListeners(List arrayList) {
		Iterator it = TankerDetailsCacheNewItemAppereanceListeners.iterator();
		while (it.hasNext()) {
			DetailsListener listener = (DetailsListener) it.next();
			listener.onDetails(arrayList);
		}
	}

	/**
	 * Ids are compared with equals, so case matters here, unlike in mergeDetails, which ignores
	 * case.
	 */
	private boolean containsPlaceId(StationDetails stationDetails) {
		Iterator iterator = this.iterator();
		while(iterator.hasNext()){
			StationDetails stored = (StationDetails) iterator.next();
			if(stored.getId().equals(stationDetails.getId())) {
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * An existing row gets its Overrides replaced when the cached entry has details. A missing row
	 * is inserted with id and name only, so its overrides are written by a later save, once
	 * findOverrides finds the row.
	 */
	void saveDetails() {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			ArrayList savedPlaces = new ArrayList();
			Iterator it = this.iterator();
			while(it.hasNext()){
				ContentValues content = new ContentValues();
				TankerDetailsOverrides o = null;
				StationDetails s = (StationDetails) it.next();
				o = findOverrides(db, s);
				if(o != null) {
					// existing place
					TankerDetailsOverrides updated = s.getDetails();
					if(updated != null) {
						content.put("Overrides", ParcelUtils.toBytes(updated));						
			            db.update(tableName, content, "placeId=?", new String[] { s.getId() });
			            // a row inserted with id and name only has no old diesel price
			            if (o.getDiesel()!=null) {
			            	String oldDiesel = o.getDiesel();
				            String newDiesel = updated.getDiesel();
				            // The logged difference is the old diesel price minus the new one; for
				            // example, 1.459 stored and 1.439 new logs about 0.02.
				            Log.i(tableName, "tankerkoenig details already known and being updated, with price difference "
				            		+(Double.parseDouble(oldDiesel)-Double.parseDouble(newDiesel)));
			            }
					}
				} else{
					// new place
					content.put("placeId", s.getId());
					content.put("Name", s.getName());
					try {
						db.insert(tableName, null, content);
						savedPlaces.add(s);
					} catch (SQLiteConstraintException sLE) {
						Log.i(tableName, "tankerkoenig details already known and throws integrity exception");
					}				
				}
			}
			Log.i(tableName, "SavePlacesDB");
			repo.close();
			// Listeners are told only when at least one row was inserted; updates are not
			// reported.
			if(!savedPlaces.isEmpty()) {
				notifyDetailsListeners(savedPlaces);
			}
		} 
	}

	/**
	 * Incoming entries with null details are ignored. For every other entry, cached entries with
	 * the same id, ignoring case, are removed, the table row is updated or else inserted with id
	 * and name, and the entry is appended. An empty incoming list returns false, and an empty
	 * cache takes the whole list without any database writes.
	 */
	boolean mergeDetails(ArrayList list) {
		boolean ret = false;
		if (list.isEmpty()) {
			ret = false;
		} else if (this.isEmpty()) {
			ret = super.addAll(list);
		} else {
			ret = true;
			Iterator newIter = null;
			StationDetails newDetails = null;
			for(newIter = list.iterator(); newIter.hasNext();)
			{
				newDetails = (StationDetails )newIter.next();
				if (newDetails != null && newDetails.getDetails() != null) {
					Iterator oldIter = this.iterator();
					while(oldIter.hasNext()) {
						StationDetails oldDetails = (StationDetails) oldIter.next();
						if (oldDetails.getId().equalsIgnoreCase(newDetails.getId())) {
							// deleting the old entry if it had the same Id as the new
							super.remove(oldDetails);
						}
					}
					// updateSingleDetails returns true only when a row existed and the entry had
					// details; otherwise insertSingleDetails adds a row with id and name.
					if (!updateSingleDetails(newDetails) ) {
						insertSingleDetails(newDetails);
					}
					ret = super.add(newDetails);					
				}
			}
		}		
		return ret;
	}

	/**
	 * The argument must be an ArrayList, or the cast throws ClassCastException.
	 */
	public boolean mergeDetailList(List list) {
		return mergeDetails((ArrayList)list);
	}

	public void save() {
		saveDetails();		
	}

	/**
	 * Gets the writable database and calls repo.close itself, so each call from mergeDetails opens
	 * and closes separately.
	 */
	boolean updateSingleDetails(StationDetails s) {
		// Persistent cache updating, returns true if updated
		boolean ret = false;
		SQLiteDatabase db = repo.getWritableDatabase();
		TankerDetailsOverrides o = null;
		if (db != null) {
			ContentValues content = new ContentValues();
			o = findOverrides(db, s);
			if(o != null) {
				// existing place
				TankerDetailsOverrides updated = s.getDetails();
				if(updated == null) {
					Log.e(tableName, "UpdateSinglePlacesDB without success, perhaps empty price data");
				} else {
					content.put("Overrides", ParcelUtils.toBytes(updated));
		            db.update(tableName, content, "placeId=?", new String[] { s.getId() });
		            if (o.getDiesel()!=null) {
		            	String oldDiesel = o.getDiesel();
			            String newDiesel = updated.getDiesel();
			            Log.i(tableName, "tankerkoenig details already known and being updated, with price difference "
			            		+(Double.parseDouble(oldDiesel)-Double.parseDouble(newDiesel)));
		            }
		            Log.i(tableName, "UpdateSinglePlacesDB with success");
		            ret = true;
				}
			} else{
				// non existing place
				Log.i(tableName, "UpdateSinglePlacesDB without success, use INSERT instead");
				
			}
			repo.close();
		} 
			return ret;
	}

	/**
	 * Inserts only when findOverrides finds no row for the id; an existing row is left untouched
	 * and only logged.
	 */
	boolean insertSingleDetails(StationDetails s) {
		boolean ret = false;
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			ContentValues content = new ContentValues();
			TankerDetailsOverrides o = findOverrides(db, s);
			if(o == null) {
				content.put("placeId", s.getId());
				content.put("Name", s.getName());					
				try {
					db.insert(tableName, null, content);
				} catch (SQLiteConstraintException sLE) {
					Log.i(tableName, "tankerkoenig details throws integrity exception");
				}
			} else {
				// already existing place
				Log.i(tableName, "InsertSinglePlacesDB without success");
			}
			repo.close();
		} 
			return ret;
	}
}
