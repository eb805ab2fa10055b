/*
 * Rebuilds TankerDetailsOverrides from a Parcel. The untyped Parcelable.Creator methods forward to
 * the typed create and createArray, so both paths build the same objects.
 */
package com.torberio.locator.tankerkoenig;

import android.os.Parcel;
import android.os.Parcelable;

class TankerDetailsCreator implements Parcelable.Creator {
	public TankerDetailsOverrides create(Parcel parcel) {
		return new TankerDetailsOverrides(parcel);
	};

	public TankerDetailsOverrides[] createArray(int size) {
		return new TankerDetailsOverrides[size];
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		return create(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return createArray(size);
	}
}
