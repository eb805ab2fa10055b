/*
 * Wraps a photo reference string and an optional decoded bitmap so both can travel in a Parcel.
 * writeToParcel writes the reference first and then the bitmap, and the Parcel constructor reads
 * them back in that same order, so the two methods must change together. CREATOR is the static
 * factory Android uses to rebuild instances and arrays.
 */
package com.torberio.locator.places;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class PlacePhoto implements Parcelable {

    final String tag = PlacePhoto.class.getSimpleName();
    private Bitmap bitmap;
    private String reference;
    
    public static final Parcelable.Creator<PlacePhoto> CREATOR = new Parcelable.Creator<PlacePhoto>() {
        public PlacePhoto createFromParcel(Parcel in) {
            return new PlacePhoto(in);
        }

        public PlacePhoto[] newArray(int size) {
            return new PlacePhoto[size];
        }
    };
    
    public PlacePhoto(Parcel in) {
    	reference = in.readString();
    	// writeToParcel stores the bitmap with writeParcelable, so it is read back the same way
    	bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    	// The bitmap may be null here, so the dimensions are logged only when one was read back.
    	if (bitmap != null)
    		Log.i(tag, String.format("%s %d %d", "bitmap recovered:", bitmap.getWidth(), bitmap.getHeight()));
    }
    
    public PlacePhoto(String ref, Bitmap bitmap) {
    	setReference(ref);
        this.bitmap = bitmap;
        if (this.bitmap != null)
        	Log.i(tag, String.format("%s %d %d", "bitmap filled up:", bitmap.getWidth(), bitmap.getHeight()));
    }
    
    public Bitmap getBitmap(){
    	return bitmap;
    }

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReference() {
		return reference;
	}

	@Override
	public int describeContents() {
		// Returns no special-content flags for this parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getReference());
		out.writeParcelable(bitmap, 0);
	}
}
