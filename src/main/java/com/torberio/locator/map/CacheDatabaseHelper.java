/*
 * Opens the app's one SQLite cache database at version 1, builds its eleven tables on first
 * creation, and counts open connections so that the shared helper is really closed only when that
 * count falls to zero. Callers reach the single instance through getInstance. Its constructor
 * opens the database once so that the create, upgrade or downgrade hooks run, then closes it
 * again. The static ready flag turns true once that check passes, and onCreate and every close set
 * it false again.
 */
package com.torberio.locator.map;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

/**
 *
 * Provides connection to and schema we operate with
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created once by getInstance; later calls return it unchanged.
     */
    private static CacheDatabaseHelper instance;

    /**
     * onCreate splits this on ';', so no statement may hold a semicolon of its own. The trailing
     * ';' leaves an empty last piece, which String.split drops, giving eleven statements.
     */
    private static String createStatements = "CREATE TABLE IF NOT EXISTS PocketGulliverMapLink (_id INTEGER PRIMARY KEY, " +
            "Country TEXT, PLZ INTEGER, City TEXT, Price TEXT, Provider TEXT, " +
            "X REAL UNIQUE, Y REAL UNIQUE);" +
            "CREATE TABLE IF NOT EXISTS GooglePlacesMapLink (_id INTEGER PRIMARY KEY, GoogleId TEXT, Name TEXT, Reference TEXT, " +
            "Icon TEXT, Vicinity TEXT, Address TEXT, PhoneNumber TEXT, Open_now TEXT, Opening_hours TEXT, IndexPhotos TEXT, " +
            "Photo_reference TEXT, X REAL UNIQUE, Y REAL UNIQUE);" +
            "CREATE TABLE IF NOT EXISTS icons (_id INTEGER PRIMARY KEY, icon BLOB, " +
            "url TEXT UNIQUE);" +
            "CREATE TABLE IF NOT EXISTS RecentLocation (_id INTEGER PRIMARY KEY, " +
            "Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, location BLOB, " +
            "longitude REAL UNIQUE, latitude REAL UNIQUE);" +
            "CREATE TABLE IF NOT EXISTS photos (_id INTEGER PRIMARY KEY, " +
            "PlacePhotoBLOB BLOB);" +
            "CREATE TABLE IF NOT EXISTS cities (_id INTEGER PRIMARY KEY," +
            "region TEXT UNIQUE," +
            "city TEXT);" +
            "CREATE TABLE IF NOT EXISTS TankerKoenigPlace (_id INTEGER PRIMARY KEY, " +
            "PlaceId TEXT UNIQUE, Name TEXT, Price TEXT, " +
            "Brand TEXT, Address TEXT, X REAL UNIQUE, Y REAL UNIQUE);" +
            "CREATE TABLE IF NOT EXISTS TankerKoenigPlaceDetails (_id INTEGER PRIMARY KEY, " +
            "PlaceId TEXT UNIQUE, Name TEXT, Overrides BLOB);" +
            "CREATE TABLE IF NOT EXISTS user_profiles (name TEXT," +
            "content BLOB," +
            "advertisement INTEGER);" +
            "CREATE TABLE IF NOT EXISTS routes (_id INTEGER PRIMARY KEY," +
            "name TEXT);" +
            "CREATE TABLE IF NOT EXISTS route_points (_id INTEGER PRIMARY KEY," +
            "line1 TEXT," +
            "line2 TEXT," +
            "location BLOB UNIQUE," +
            "longitude FLOAT," +
            "latitude FLOAT," +
            "route_ID INTEGER);";

    /**
     * Public and static, so it is shared by every caller; the constructor sets it and close clears
     * it.
     */
    public static boolean ready = false;
    /**
     * Set only by onCreate, so it is true only in a process that created the database file itself.
     */
    private static boolean schemaCreated = false;
    private static String installationId;

    private File databaseFile = null;
    /**
     * onOpen raises it and close lowers it; close resets it to zero after the real close, so it
     * never stays below zero.
     */
    private int openConnections = 0;
    private Context context;


    private CacheDatabaseHelper(Context context) {
        // Version 1 is the only version this helper asks for, and SQLiteOpenHelper hands it to the
        // hooks as the new version.
        super(context, "CNG.db", null, 1);

        this.context = context;
        SQLiteDatabase db = null;

        // Final check on schema
        try {
            // Opening here makes SQLiteOpenHelper run onCreate, onUpgrade or onDowngrade as
            // needed, and then onOpen, before the constructor goes on.
            db = getReadableDatabase();
        } catch (SQLiteException se) {
            Log.w("DataBaseUtility", se.getMessage());
            // On failure the helper keeps ready false and no databaseFile, yet getInstance still
            // stores this instance.
            close();
            return;
        }
        if (db != null) {
            if (db != null && db.isOpen()) {
                int version = db.getVersion();
                if (version != 1) {
                    Log.i("Incompatible version detected.", "It has to be V1.00");
                    versionCompatible = true;
                }
            }
            // Closed through close(), so the open counted in onOpen is taken back off.
            close();
        }
        databaseFile = context.getDatabasePath("CNG.db");
        // Set after close, which had cleared it, so ready ends true only when the first open
        // succeeded.
        ready = true;
    }

    public static synchronized CacheDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CacheDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * These initializers run before the constructor body, so the hooks that getReadableDatabase
     * triggers see these starting values.
     */
    private boolean versionCompatible = true, downgradePreserved = false;

    public boolean isSchemaCreated() {
        return schemaCreated;
    }

    @Override
    public synchronized void close() {
        // For example, after two onOpen calls the count is 2. The first close leaves it at 1 with
        // the database still open; the second brings it to 0 and closes it for real.
        openConnections--;
        ready = false;
        Log.i("Database connections suspended", String.valueOf(openConnections));
        if (openConnections <= 0) {
            super.close();
            openConnections = 0;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ready = false;
        // execSQL runs one statement per call, hence the split.
        String[] statements = createStatements.split(";");
        for (String s : statements) {
            db.execSQL(s);
        }
        // Fetched only when the schema is first created, and kept in a static field.
        installationId = InstallationId.getInstallationId(context);
        schemaCreated = true;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int currentVersion, int newVersion) {
        // newVersion is always the 1 this helper requests, so a database stored at a higher
        // version takes the else branch and is kept as it is.
        if (newVersion != 1) {
            Log.i("Incompatible version detected.", "It has to be V1.00");
            versionCompatible = false;
            close();
        } else {
            Log.i("onDowngrade preserves V", String.valueOf(currentVersion));
            versionCompatible = true;
            downgradePreserved = true;
        }
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Each open through the helper adds one; the matching close takes it off again.
        openConnections++;
        Log.i("Database connections grow", String.valueOf(openConnections));
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int newVersion) {
        // currentVersion is the stored version and must be 1 to count as compatible; no table is
        // changed in either branch.
        if (currentVersion != 1) {
            Log.i("Incompatible version detected.", "It has to be V1.00");
            versionCompatible = false;
        } else {
            Log.i("onUpgrade preserves V", String.valueOf(currentVersion));
            versionCompatible = true;
        }
    }
}
