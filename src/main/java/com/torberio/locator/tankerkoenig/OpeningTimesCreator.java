/*
 * Rebuilds TankerDetailsOpeningTimes from a Parcel. The untyped Parcelable.Creator methods forward
 * to the typed create and createArray, so either entry point gives the same result.
 */
package com.torberio.locator.tankerkoenig;

import android.os.Parcel;
import android.os.Parcelable;

class OpeningTimesCreator implements Parcelable.Creator {
	public TankerDetailsOpeningTimes create(Parcel parcel) {
		return new TankerDetailsOpeningTimes(parcel);
	};

	public TankerDetailsOpeningTimes[] createArray(int size) {
		return new TankerDetailsOpeningTimes[size];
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
