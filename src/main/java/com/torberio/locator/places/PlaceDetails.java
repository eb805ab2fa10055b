/*
 * Pairs a place id with the phone number a details request found.
 */
package com.torberio.locator.places;

/**
 * Phone number that the details request found for a place.
 */
public class PlaceDetails {
	private final String placeId;
	private final String formattedPhoneNumber;

	public PlaceDetails(String placeId, String formattedPhoneNumber) {
		this.placeId = placeId;
		this.formattedPhoneNumber = formattedPhoneNumber;
	}

	public String getPlaceId() {
		return placeId;
	}

	public String getFormattedPhoneNumber() {
		return formattedPhoneNumber;
	}

	/**
	 * False for a null or an empty number, so callers can skip entries that would otherwise write
	 * a blank number.
	 */
	public boolean hasPhoneNumber() {
		return formattedPhoneNumber != null && formattedPhoneNumber.length() > 0;
	}
}
