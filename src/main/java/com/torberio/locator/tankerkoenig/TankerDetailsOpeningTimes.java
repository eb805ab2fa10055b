package com.torberio.locator.tankerkoenig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Opening hours of a station: the text and the opening and closing times (HH:mm:ss). Parcel order
 * is text, start, end.
 */
public class TankerDetailsOpeningTimes implements Parcelable {

	public static final Parcelable.Creator CREATOR = new OpeningTimesCreator();
	String text;
	String start;
	String end;

	public TankerDetailsOpeningTimes(String text, String start, String end) {
		this.text = text;
		this.start = start;
		this.end = end;
	}

	public TankerDetailsOpeningTimes(Parcel parcel) {
		text = parcel.readString();
		start = parcel.readString();
		end = parcel.readString();
	}

	public String getOpeningTime() {
		return start;
	}

	public String getClosingTime() {
		return end;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(text);
		parcel.writeString(start);
		parcel.writeString(end);
	}
}
