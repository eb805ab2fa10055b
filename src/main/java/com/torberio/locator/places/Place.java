/*
 * Holds a place in public fields named after those of a Places answer, so they can be filled field
 * by field; the row constructor fills the same fields. Getters read these fields, and several
 * pairs return the same one.
 */
package com.torberio.locator.places;

/**
 * A Google place as the search returns it or as GooglePlacesMapLink stores it.
 */
public class Place {
	public String name;
	public String icon;
	public String placeid;
	public String vicinity;
	public String address;
	/**
	 * Starts empty, not null, for places built with the no-argument constructor; the row
	 * constructor can still set null.
	 */
	public String formatted_phone_number = "";
	public Photo photo;
	/**
	 * Geometry and its Location are created eagerly, so writing geometry.location.lat never meets
	 * a null.
	 */
	public Geometry geometry = new Geometry();
	/**
	 * Stays 0 unless the row constructor or setId sets it.
	 */
	private int id;

	public Place() {
	}

	/**
	 * Row form: x is the longitude, y the latitude.
	 */
	public Place(String googleId, String name, String reference, String icon, String vicinity,
			String address, String phoneNumber, String openNow, String openingHours,
			String indexPhotos, String photoReference, float x, float y, int id) {
		this.placeid = googleId;
		this.name = name;
		this.icon = icon;
		this.vicinity = vicinity;
		this.address = address;
		this.formatted_phone_number = phoneNumber;
		// Without a reference, photo stays null and getPhotoReference returns null.
		if (photoReference != null) {
			this.photo = new Photo(photoReference, 0, 0);
		}
		this.geometry.location.lng = x;
		this.geometry.location.lat = y;
		this.id = id;
	}

	public String getPlaceId() {
		return placeid;
	}

	public String getGoogleId() {
		return placeid;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public String getSubtitle() {
		return vicinity;
	}

	public String getIcon() {
		return icon;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getAddress() {
		return address;
	}

	public String getPhoneNumber() {
		return formatted_phone_number;
	}

	public String getPhotoReference() {
		return photo != null ? photo.photo_reference : null;
	}

	public double getLatitude() {
		return geometry.location.lat;
	}

	public double getLongitude() {
		return geometry.location.lng;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public static class Photo {
		public String photo_reference;
		public int width;
		public int height;

		public Photo(String reference, int width, int height) {
			this.photo_reference = reference;
			this.width = width;
			this.height = height;
		}
	}

	public static class Geometry {
		public Location location = new Location();
	}

	/**
	 * This Location is the nested class of two doubles, not android.location.Location.
	 */
	public static class Location {
		public double lat;
		public double lng;
	}
}
