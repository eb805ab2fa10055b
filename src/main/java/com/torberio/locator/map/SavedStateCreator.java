/*
 * Rebuilds GulliverProgressBar.SavedState objects from a Parcel when view state is restored. The
 * raw Creator methods forward to typed helpers, and newArray returns an array of nulls of the
 * requested size.
 */
package com.torberio.locator.map;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator
{
    public GulliverProgressBar.SavedState newSavedState(Parcel parcel)
    {
        return new GulliverProgressBar.SavedState(parcel);
    }

    public GulliverProgressBar.SavedState[] newSavedStateArray(int size)
    {
        return new GulliverProgressBar.SavedState[size];
    }

    @Override
	public Object createFromParcel(Parcel in) {
		return this.newSavedState(in);
	}

	public Object[] newArray(int size) {
		return this.newSavedStateArray(size);
	}
}
