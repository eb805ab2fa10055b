/*
 * Holds one station's fuel prices, opening times and fetch time, and turns them into a German
 * display status. A new instance stamps updatedAt with the current time, and isStale compares
 * against it. Instances survive Parcel round trips through writeToParcel and the parcel
 * constructor, which must read the fields in the same order they are written: E5, E10, diesel,
 * updatedAt as a string, then the opening times.
 */
package com.torberio.locator.tankerkoenig;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TankerDetailsOverrides implements Parcelable {

	public static final Parcelable.Creator CREATOR = new TankerDetailsCreator();
	boolean stale;
	/**
	 * True only for instances rebuilt from a Parcel.
	 */
	boolean fromParcel = false;
	
	String fuelDiesel;
	String fuelE5;
	String fuelE10;
	TankerDetailsOpeningTimes openingTimes;
	Long updatedAt;
	
	public TankerDetailsOverrides() {
		this.openingTimes = new TankerDetailsOpeningTimes("","","");
		Time now = new Time();
		now.setToNow();
		updatedAt = now.toMillis(false);
	}

	public TankerDetailsOverrides(Parcel parcel) {
		fuelE5 = parcel.readString();
		fuelE10 = parcel.readString();
		fuelDiesel = parcel.readString();
		// updatedAt is written as a string, so it is read back as one and parsed.
		updatedAt = Long.valueOf(parcel.readString());
		openingTimes = (TankerDetailsOpeningTimes) TankerDetailsOpeningTimes.CREATOR.createFromParcel(parcel);
		fromParcel = true;
	}
	
	public Boolean isStale() {
		int hours;
		Time now = new Time();
		now.setToNow();
		// Integer division truncates the elapsed time: 90 minutes gives 1 and is not stale, and
		// staleness starts at 120 minutes.
		hours = (int) ((now.toMillis(false) - getUpdatedAt()) / DateUtils.HOUR_IN_MILLIS);
		// A non-positive timestamp never counts as stale.
		if (hours > 1 && getUpdatedAt() > 0) {
			stale = true;
		} else {
			stale = false;
		}
		return stale;
	}

	public Boolean isFromParcel() {
		return fromParcel;
	}

	public String getE5() {
		return fuelE5;
	}

	public String getE10() {
		return fuelE10;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public String getDiesel() {
		return fuelDiesel;
	}
	
	public long getUpdatedAt() {
		return updatedAt;
	}
	
	public DetailsStatus getOpeningStatus() {
		DetailsStatus status = new DetailsStatus(this);
		// Later branches that set text replace this warning, so it is kept only when no opening
		// time follows, for example when it is empty.
		if (this.isStale()) status.setText("seit mehr als 1 Stunde nicht aktualisiert");
		try {
			String currentDateTime = "";
			String from = openingTimes.getOpeningTime();
			Time now = new Time();
			now.setToNow();
			// A parsed midnight opening goes on to the holiday rule below; only an empty one is no time.
			if ((!"".equals(from)) && (from != "00:00:00")) {
				// On Sunday the status returns closed with "am Sonntag"; on other days the
				// branches below replace this text.
				if ((openingTimes.text != null) &&
						(openingTimes.text.contains("ausser Sonn"))) {
					status.setText("am Sonntag");
					if (now.weekDay == Time.SUNDAY) {
						return status;
					}
				}
				// A holiday-only exception with both times at midnight counts as open around the
				// clock, and no time is computed.
				if ((openingTimes.text != null) && (openingTimes.text.contains("ausser Feier")) && 
						(openingTimes.start.equalsIgnoreCase("00:00:00")) &&
						(openingTimes.end.equalsIgnoreCase("00:00:00"))) {
					status.setText("ununterbrochen");
					status.open = true;
				} else {
					// Weekday-only stations return closed on weekends without looking at the
					// times.
					if ((openingTimes.text != null) && (openingTimes.text.contains("Mo-Fr"))) {
						if (now.weekDay == Time.SUNDAY) {
							status.setText("am Sonntag");
							return status;
						} else if (now.weekDay == Time.SATURDAY) {
							status.setText("am Sammstag");
							return status;
						}
					}
					// Month is zero-based in Time, hence the +1; SimpleDateFormat accepts the
					// unpadded day and month.
					currentDateTime = now.year + "-" + (now.month+1) +"-" + now.monthDay + " ";
					Date opening = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDateTime + from);
					Date closing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDateTime + openingTimes.getClosingTime());
					Date current = new Date();
					long millis = current.getTime();
					// closing time past midnight belongs to the next day, or, before that closing, the opening to the day before
					if(opening.after(closing)) {
						if(current.before(closing)) opening.setHours(opening.getHours()-24);
						else closing.setHours(closing.getHours()+24);
					}
					if(current.after(opening) && (current.before(closing)))  {
			        	// The relative phrase is then reworded, so "in" or "In" becomes "noch".
			        	status.setText((String) DateUtils.getRelativeTimeSpanString(closing.getTime(), millis, DateUtils.HOUR_IN_MILLIS));
			        	status.setText("Tankstelle geöffnet " + status.getText().replaceAll("([iI]n)", "noch"));
			        	status.setOpen(true);
			        } else {
			        	// Before the opening the phrase points forward; after the closing, "vor"
			        	// or "Vor" becomes "seit".
			        	status.setText((String) DateUtils.getRelativeTimeSpanString(opening.getTime(), millis, DateUtils.HOUR_IN_MILLIS));
			        	status.setText("Tankstelle geschlossen, " + status.getText().replaceAll("([vV]or)", "seit"));
			        }
				}
			}
		} catch (ParseException e) {
			// An unparseable time leaves whatever text and flag were set before.
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void writeToParcel(Parcel parcel, final int flags) {
		parcel.writeString(fuelE5);
		parcel.writeString(fuelE10);
		parcel.writeString(fuelDiesel);
		// Must stay in step with the read order in the parcel constructor.
		parcel.writeString(Long.toString(updatedAt));
		// written without class name so that CREATOR.createFromParcel can read it back
		openingTimes.writeToParcel(parcel, 0);
	}

}
