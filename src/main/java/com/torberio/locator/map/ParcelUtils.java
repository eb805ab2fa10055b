/*
 * Converts Parcelable objects to and from raw parcel bytes and gzip-compresses byte arrays.
 * toBytes and createFromBytes are the matching pair, and both release their pooled Parcel before
 * returning.
 */
package com.torberio.locator.map;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class ParcelUtils {

    private static final String logTag = ParcelUtils.class.getSimpleName();
	
	public static Parcel obtainParcel(byte[] data) {
	    if (data == null) {
	        return null;
	    }
		// The returned parcel is rewound to the start for reading, and the caller must recycle it.
		Parcel p = Parcel.obtain();
		p.unmarshall(data, 0, data.length);
		p.setDataPosition(0);
		return p;
	}
	
	public static Object createFromBytes(byte[] data, Parcelable.Creator<?> creator) {
	    if (data == null) {
	        return null;
	    }
		// the pooled parcel goes back once the object is read from it
		Parcel parcel = obtainParcel(data);
		Object result = creator.createFromParcel(parcel);
		parcel.recycle();
		return result;
	}
	
	public static byte[] toBytes(Parcelable p) {
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		parcel.recycle();
		return data;
	}

	public static byte[] compressGzip(byte[] data) {
		// Null or empty input gives null rather than an empty gzip stream.
		if (data == null || data.length<=0) {
			return null;
		}
	    
        InputStream bais = new ByteArrayInputStream(data);
        // Half the input length is only the starting capacity; the buffer grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length / 2);		
        GZIPOutputStream gzip = null;
    	try {
        	gzip = new GZIPOutputStream( baos);
	        com.google.api.client.util.IOUtils.copy(bais, gzip);
    	} 
    	catch (IOException e) {
            Log.i(logTag, e.getMessage());
    	} finally {
    		try {
				// Closing writes the gzip trailer, so toByteArray below has to come after it.
				gzip.close();
			} catch (IOException e) {
				Log.i(logTag, e.getMessage());
			}
    	}
		return baos.toByteArray();
	}

}
