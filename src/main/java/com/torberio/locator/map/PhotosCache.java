/*
 * Caches PlacePhoto objects in memory, backed by a SQLite table with one blob per photo, behind a
 * lazily created singleton. A photo is written as bytes from ParcelUtils.toBytes and rebuilt by
 * wrapping the blob in a Parcel. Reference strings identify photos when skipping rows and when
 * looking up bitmaps. reload writes list photos whose reference the table lacks, then clears the
 * list and reads the table back.
 */
package com.torberio.locator.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Log;

import com.torberio.locator.places.PlacePhoto;

import java.util.ArrayList;

/**
 * The list is untyped and its elements are cast to PlacePhoto wherever it is iterated.
 */
public class PhotosCache extends ArrayList {

	private static final long serialVersionUID = 3169959871198220328L;
	private static PhotosCache instance = null;
	private static String tableName = "photos";

	private CacheDatabaseHelper repo = null;

	public PhotosCache(Context ct) {
		super();

		repo = CacheDatabaseHelper.getInstance(ct);
		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null) {
			// Guards the select in loadPhotos against a missing table.
			Cursor cur = db
					.rawQuery(
							"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
									+ tableName + "'", null);
			if (cur != null)
				if (cur.getCount() > 0) {
					cur.close();
					// The list is still empty here, so no row is skipped as a duplicate.
					addAll(loadPhotos(db, false));
					cur.close();
					repo.close();

				} else {
					cur.close();
					repo.close();
					Log.e("Init", "connection to the CNG db is not possible");
				}
		}
	};

	public static synchronized PhotosCache getInstance(Context ct) {
		if (instance == null) {
			instance = new PhotosCache(ct);
		}
		return instance;
	}

	/**
	 * Unless allRows is set, rows whose reference already appears in this list are skipped, so the
	 * result depends on what the list holds at call time. An empty table yields an empty list.
	 */
	private ArrayList loadPhotos(SQLiteDatabase db, boolean allRows) {
		ArrayList ret = new ArrayList();
		Cursor cur = db.rawQuery("select * from " + tableName, null);
		if (cur != null)
			if (cur.getCount() > 0) {

				int photoBlobIndex = cur
						.getColumnIndex("PlacePhotoBLOB");

				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					// Each row's blob becomes a Parcel, and the PlacePhoto constructor reads its
					// fields from that Parcel.
					byte[] photoBlob = cur.getBlob(photoBlobIndex);
					Parcel photoParcel = ParcelUtils
							.obtainParcel(photoBlob);

					PlacePhoto item = new PlacePhoto(photoParcel);

					if (allRows || !isDuplicatePhoto(item))
						ret.add(item);

					cur.moveToNext();
				}

				cur.close();
				return ret;
			} else
				cur.close();
		return ret;
	}

	private boolean isDuplicatePhoto(PlacePhoto photo) {
		for (PlacePhoto pl : (Iterable<PlacePhoto>) this) {
			if (pl.getReference().equals(photo.getReference()))
				return true;
		}
		return false;
	}

	/**
	 * Returns on the first photo in the given list whose reference is equal (case-sensitive); an
	 * empty list yields false.
	 */
	private boolean containsPhoto(ArrayList dbPhotos, PlacePhoto photo) {
		for (PlacePhoto p : (ArrayList<PlacePhoto>) dbPhotos) {
			if (p.getReference().equals(photo.getReference()))
				return true;
		}
		return false;
	}

	private void savePhotos() {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			// every row, also those whose photo this list holds
			ArrayList dbPhotos = loadPhotos(db, true);

			// Only photos whose reference is missing from the rows read before this loop get a new
			// row.
			for (PlacePhoto photo : (Iterable<PlacePhoto>) this) {
				ContentValues cv = new ContentValues();
				if (!containsPhoto(dbPhotos, photo)) {
					byte[] byteArray = ParcelUtils.toBytes(photo);
					cv.put("PlacePhotoBLOB", byteArray);

					try {
						db.insert(tableName, null, cv);
					} catch (SQLiteConstraintException ex) {
						Log.i(tableName, "place photo already known");
					}
				}
			}

			repo.close();
		}
	}

	/**
	 * Unlike the other reference checks, this one ignores case; it returns the first matching
	 * photo's bitmap, or null when none matches.
	 */
	public Bitmap getPhotoBitmap(String reference) {
		for (PlacePhoto photo : (Iterable<PlacePhoto>) this)
			if (photo.getReference().equalsIgnoreCase(reference))
				return photo.getBitmap();
		return null;
	}

	public void reload() {
		// Saving must precede clear, since savePhotos iterates this list.
		savePhotos();

		this.clear();
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			this.addAll(loadPhotos(db, false));
			repo.close();
		}
	}
}
