/*
 * Keeps a static application context and installs a default uncaught-exception handler when the
 * process starts. handleCrash logs the crash message, calls sendLogFile, then ends the process
 * with status 1. sendLogFile builds a text report from device data and a logcat dump. It adds the
 * report bytes to the traces cache as the photo of a new PlaceData and saves the cache. It then
 * copies the CNG.db database file into a folder on external storage. getAppContext returns null
 * until onCreate has run, and both copyDatabase and sendLogFile depend on that context.
 */
package com.torberio.locator.map;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class App extends Application {
    
    private final String logTag = App.class.getSimpleName();
    /**
     * Set once in onCreate and static, so the static copyDatabase and other classes can reach the
     * application without an instance.
     */
    private static Context appContext;
    private TracesCache tracesCache = null;

    public static Context getAppContext() {
        return App.appContext;
    }
    
    /**
     * Reads the whole database file into one array sized from its length, then writes that array
     * to p_destinationPath, replacing any existing file. Returns false when the file can't be read
     * or any IOException occurs, and true only after both streams are closed.
     */
    private static Boolean copyDatabase(String p_databaseName, String p_destinationPath) {
        Boolean result = false;
        File databaseFile = App.appContext.getDatabasePath(p_databaseName);
        if (databaseFile.canRead()) {
            try {
                final DataInputStream inputStream = new DataInputStream(
                        new FileInputStream(databaseFile.getAbsolutePath()));
                final byte[] byteBuffer = new byte[(int) databaseFile.length()];
                try {
                    // readFully throws EOFException, an IOException, if the file holds fewer bytes
                    // than the array expects, so the copy then reports false.
                    inputStream.readFully(byteBuffer);
                } finally {
                    inputStream.close();
                }
                final OutputStream output = new FileOutputStream(p_destinationPath);
                try {
                    output.write(byteBuffer);
                } finally {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return result;
            }
            result = true;
        }        
        return result;
    }
    
    // Logs the crash reason, stores the log report and terminates the process
    void handleCrash(Thread p_thread, Throwable p_ex) {
        Log.e(logTag, "Reason for the crash:" + p_ex.getMessage());
        sendLogFile();
        System.exit(1);
    }
    
    /**
     * Returns null when logcat can't be started or read, so callers must check for null.
     */
    private StringBuilder buildLogReport() {
        StringBuilder result = null;
        PackageInfo packageInfo = null;
        try {
            // A failed lookup leaves packageInfo null, and the report then shows "(null)" as the
            // app version.
            packageInfo = getPackageManager().getPackageInfo(App.this.getPackageName(), 0);
        } catch (NullPointerException e) {
            Log.d(logTag, e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(logTag, e.getMessage());
        }
        String deviceDescription = Build.MODEL;
        // Prefixes the manufacturer only when the model doesn't already start with it, for example
        // MODEL "X1" and MANUFACTURER "Maker" give "Maker X1". The check is case-sensitive.
        if(!deviceDescription.startsWith(Build.MANUFACTURER)) {
            deviceDescription = Build.MANUFACTURER + " " + deviceDescription;
        }
            
        InputStreamReader msgReader = null;
        try {
            String command = "";
            // Up to API level 15 the dump is limited to the CNG, dalvikvm and System.err tags, and
            // all other tags are silenced. The -d flag makes logcat dump and exit, so the read
            // loop reaches end of stream.
            if (Build.VERSION.SDK_INT <= 15) {
                command = "logcat -d -v time CNG:v dalvikvm:v System.err:v *:s";
            }
            else {
                command = "logcat -d -v time";
            }
            Process process = Runtime.getRuntime().exec(command);
            msgReader = new InputStreamReader(process.getInputStream());
            result = new StringBuilder();
            result.append("Android version: " + Build.VERSION.SDK_INT + "\n");
            result.append("Device: " + deviceDescription + "\n");
            result.append("App version: " + ((packageInfo == null) ? "(null)" : packageInfo.versionCode) + "\n");

            char[] buffer = new char[10000];
            // Reads up to 10000 characters per pass and appends them until read returns -1.
            do {
                int readLength = msgReader.read(buffer, 0, buffer.length);
                if (readLength == -1) {
                    msgReader.close();
                    break;
                }
                result.append(buffer, 0, readLength);
            } while (true);
            result.trimToSize();
        }
        catch (IOException e) {
            if (result != null) {
                result.trimToSize();
            }
            try {
                if (msgReader != null) {
                    msgReader.close();
                }
            } catch (IOException ex) {
            }
            // Any partial report is discarded on a read error.
            return null;
        }
        return result;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything calls getAppContext.
        App.appContext = this;
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler(App.this));
    }
    
    /**
     * Returns the report only when the database copy succeeds. Otherwise it returns null, even
     * though the trace has already been saved to the cache.
     */
    public StringBuilder sendLogFile() {
        StringBuilder result = null;
        StringBuilder stringBuilder = buildLogReport();
        if (stringBuilder != null) {
            // Looked up once and reused on later calls.
            if (tracesCache == null) {
                tracesCache = TracesCache.getInstance(App.getAppContext());
            }
            PlaceData traceData = new PlaceData();
            traceData.setPhoto(stringBuilder.toString().getBytes(Charset.defaultCharset()));
            tracesCache.addTrace(traceData);
            tracesCache.save();
            final String outputPath = Environment.getExternalStorageDirectory()
                    + "/com.torberio.locator.CNG/";
            // The result of mkdirs is ignored. If the folder is missing, FileOutputStream fails,
            // and copyDatabase catches that and returns false.
            new File(outputPath).mkdirs();
            final Boolean success = copyDatabase("CNG.db", outputPath + "ApplicationLog.bin");
            if (success) {
                result = stringBuilder;
            }
        }
        return result;
    }
}
