/*
 * Checks how TankerDetailsOverrides turns its opening times and the clock into a DetailsStatus. A
 * station is open between opening and closing time, and also through midnight when closing comes
 * before opening. Midnight-to-midnight times with a holiday text give open around the clock, and
 * empty times give no status. A text excluding Sundays gives closed on Sunday, and a stale note
 * follows after two hours. A byte round trip keeps the same fields. Tests build details with the
 * details helper, using times from inMinutes relative to now, and move the looper clock with
 * SystemClock where the day or the elapsed time matters.
 */
package com.torberio.locator.tankerkoenig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.torberio.locator.map.ParcelUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The opening status and the stored form of a station's details. */
@RunWith(RobolectricTestRunner.class)
public class DetailsRulesTest {

	@Before
	public void setUp() {
		// Time follows the looper's clock, Date the machine's: both read today
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/**
	 * Only openingTimes is set; prices stay unset.
	 */
	private static TankerDetailsOverrides details(String text, String start, String end) {
		TankerDetailsOverrides details = new TankerDetailsOverrides();
		details.openingTimes = new TankerDetailsOpeningTimes(text, start, end);
		return details;
	}

	/** A time of day the given minutes from now, kept inside today. */
	private static String inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		// The L in 60000L makes the product long, so a large minute count cannot overflow int.
		long target = c.getTimeInMillis() + minutes * 60000L;
		Calendar start = (Calendar) c.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 1);
		// first is 00:00:01, and last is 86,397,000 ms later, at 23:59:58. At 23:30, inMinutes(60)
		// would fall at 00:30 tomorrow and is clamped to 23:59:58, so no clamped time reads
		// 00:00:00.
		long first = start.getTimeInMillis(), last = first + 86397000L;
		// The HH:mm:ss form matches the service's strings, such as 06:00:00.
		return new SimpleDateFormat("HH:mm:ss").format(new Date(Math.max(first, Math.min(last, target))));
	}

	@Test
	public void openBetweenOpeningAndClosingTimeClosedOtherwise() {
		DetailsStatus open = details("täglich", inMinutes(-60), inMinutes(60)).getOpeningStatus();
		assertTrue(open.isOpen());
		assertTrue(open.getText().startsWith("Tankstelle geöffnet"));
		DetailsStatus closed = details("täglich", inMinutes(60), inMinutes(120)).getOpeningStatus();
		assertFalse(closed.isOpen());
		assertTrue(closed.getText().startsWith("Tankstelle geschlossen"));
	}

	@Test
	public void holidayTextWithMidnightTimesIsOpenAroundTheClock() {
		// times arrive from the service as strings of their own
		DetailsStatus status = details("täglich ausser Feiertagen", new String("00:00:00"), new String("00:00:00")).getOpeningStatus();
		assertTrue(status.isOpen());
		assertEquals("ununterbrochen", status.getText());
	}

	@Test
	public void openAfterMidnightUntilItsClosingTime() {
		// closes in a minute and opens again a minute later: open since yesterday
		DetailsStatus status = details("täglich", inMinutes(2), inMinutes(1)).getOpeningStatus();
		assertTrue(status.isOpen());
		assertTrue(status.getText().startsWith("Tankstelle geöffnet"));
	}

	@Test
	public void anEmptyOpeningTimeGivesNoStatus() {
		// a weekday: today, or tomorrow when today is a Sunday
		Calendar day = Calendar.getInstance();
		if (day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			day.add(Calendar.DAY_OF_MONTH, 1);
			SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		}
		// times arrive from the service or a parcel as strings of their own
		DetailsStatus status = details("täglich ausser Sonn- und Feiertagen", new String(""), new String("")).getOpeningStatus();
		assertFalse(status.isOpen());
		assertEquals("", status.getText());
	}

	@Test
	public void closedOnSundayWhenTheTextExcludesSundays() {
		// the clock only moves forward: the next Sunday
		Calendar sunday = Calendar.getInstance();
		// The loop moves at most six days ahead, and none when today is already a Sunday.
		while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			sunday.add(Calendar.DAY_OF_MONTH, 1);
		}
		// The added hour keeps the new time ahead of the one setUp set, even when the loop added
		// nothing.
		sunday.add(Calendar.HOUR_OF_DAY, 1);
		SystemClock.setCurrentTimeMillis(sunday.getTimeInMillis());
		// The opening hours of 07:00 to 20:00 are fixed, so only the Sunday decides the status.
		DetailsStatus status = details("täglich ausser Sonn- und Feiertagen", "07:00:00", "20:00:00").getOpeningStatus();
		assertFalse(status.isOpen());
		assertEquals("am Sonntag", status.getText());
	}

	@Test
	public void pricesOlderThanTwoHoursAreStale() {
		TankerDetailsOverrides details = new TankerDetailsOverrides();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 119 * 60000L);
		assertFalse(details.isStale());
		// Both moves are counted from the machine's time, so this one lands 121 minutes after now,
		// not 119 + 121.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 121 * 60000L);
		assertTrue(details.isStale());
		// This text comes back even though no opening times were set.
		assertEquals("seit mehr als 1 Stunde nicht aktualisiert", details.getOpeningStatus().getText());
	}

	@Test
	public void detailsComeBackFromTheirStoredBytes() {
		TankerDetailsOverrides details = details("Mo-Fr", "06:00:00", "22:00:00");
		details.fuelE5 = "1.859";
		details.fuelE10 = "1.799";
		details.fuelDiesel = "1.689";
		TankerDetailsOverrides back = (TankerDetailsOverrides) ParcelUtils.createFromBytes(
				ParcelUtils.toBytes(details), TankerDetailsOverrides.CREATOR);
		assertEquals("1.859", back.getE5());
		assertEquals("1.799", back.getE10());
		assertEquals("1.689", back.getDiesel());
		assertEquals(details.getUpdatedAt(), back.getUpdatedAt());
		assertEquals("Mo-Fr", back.openingTimes.text);
		assertEquals("06:00:00", back.openingTimes.getOpeningTime());
		assertEquals("22:00:00", back.openingTimes.getClosingTime());
		// isFromParcel is true on the copy built by CREATOR from the bytes.
		assertTrue(back.isFromParcel());
	}
}
