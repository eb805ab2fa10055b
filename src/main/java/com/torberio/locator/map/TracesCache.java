/*
 * Keeps a process-wide list of traces, each a PlaceData with an image blob and a location, stored
 * in the SQLite table user_profiles with the location as text in the name column. The constructor
 * loads all stored rows once. addTrace, or add, appends a trace and makes it the current one, and
 * save inserts only the current trace as a new row. getCurrentLocation reads the current trace
 * from static state, so it works without an instance.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class TracesCache extends ArrayList{
	private static TracesCache instance;
	private static final long serialVersionUID = 2270333871198120320L;
	private static String tableName = "user_profiles";
	/**
	 * Static and shared by all callers; set by loadTraces and by addTrace.
	 */
	private static PlaceData currentTrace = null;		// most recent trace
	private CacheDatabaseHelper repo = null;

	/**
	 * Returns null when there is no current trace or it is not loaded.
	 */
	public static synchronized LatLng getCurrentLocation() {
		return currentTrace != null && currentTrace.isLoaded()
				? currentTrace.getLocation() : null;
	}
	// singleton accessor
	public static synchronized TracesCache getInstance(Context context) {
		if (instance == null) {
			instance = new TracesCache(context);
		} 
		return instance;

	}

	public TracesCache(Context ctx) {
		super();
		repo = CacheDatabaseHelper.getInstance(ctx);
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null);
			if(cursor!=null) {
				if(cursor.getCount()>0) {
					cursor.close();
					addAll(loadTraces(db));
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

	private ArrayList loadTraces(SQLiteDatabase db) {
		ArrayList ret = new ArrayList();

		String query = "select * from "+tableName;
		Cursor cursor = db.rawQuery(query, null);		
		if(cursor!=null) {
			if(cursor.getCount()>0) {
				int colBlob = cursor.getColumnIndex("content");
				int colName = cursor.getColumnIndex("name");
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					String nameTrace = cursor.getString(colName);
					byte[] blobTrace = cursor.getBlob(colBlob);
					PlaceData trace = new PlaceData();
					trace.setPhoto(blobTrace);
					LatLng location = null;
					if(nameTrace!=null && nameTrace != "") {
						try {
							// the name holds the location as written by LatLng.toString()
							String names[] = nameTrace.split(",");
							if(names != null && names.length > 1) {
								// LatLng.toString() gives "lat/lng: (52.5,13.4)". Splitting at the
								// comma gives "lat/lng: (52.5" and "13.4)", so dropping the first
								// ten characters leaves the latitude and dropping the last
								// character leaves the longitude.
								String lat = names[0].substring(10);							
								String lng = names[1].substring(0, names[1].length()-1);
								location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
								trace.setLocation(location);
							}
						} catch (Exception e) {
						}

					}
					// A name that fails to parse leaves the location null; the trace is still kept
					// if isLoaded accepts it, but it does not become current.
					if(trace.isLoaded()){
						if(location!=null) {
							// Rows are read in cursor order, so the last loaded trace that has a
							// location becomes the current one.
							currentTrace = trace;
						}
						ret.add(trace);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return ret;
	}

	/**
	 * Each call inserts a new row, and earlier rows are never updated. The image is stored
	 * gzip-compressed, and the location is stored as its toString text, which loadTraces parses
	 * back.
	 */
	private void saveCurrentTrace() {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null && currentTrace != null) {
			ContentValues content = new ContentValues();
			byte[] imageBlob = currentTrace.getPhoto();
			if(imageBlob!=null) {
				content.put("content", ParcelUtils.compressGzip(imageBlob));
			}
			LatLng location = currentTrace.getLocation();
			if(location != null) {
				content.put("name", location.toString());
			}
			try {
				db.insert(tableName, null, content);
			} catch (SQLiteConstraintException sLE) {
				Log.i(tableName, "traces issue");
			}					
			repo.close();
		} 
	}

	public boolean addTrace(PlaceData trace) {
		currentTrace = trace;
		return super.add(trace);
	}

	public void save() {
		saveCurrentTrace();
	}

	/**
	 * Routing add through addTrace means every trace that callers add also becomes the current
	 * trace.
	 */
	@Override
	public boolean add(Object object) {
		return addTrace((PlaceData) object);
	}
}
