package com.torberio.locator.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * loaded turns true once a location with nonzero latitude or a non-empty photo is set. Nothing
 * here resets it to false, even when null is set later.
 */
public class PlaceData {

	private byte[] photo = null;
	private LatLng location = null;
	private String label = null;
	private boolean loaded = false;
	
	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * @param location the location to set
	 */
	public void setLocation(LatLng location) {
		if(location != null && location.latitude != 0 /*valid location*/)
			setLoaded(true);
		this.location = location;
	}

	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(byte[] photo) {
		if(photo != null && photo.length > 0)
			setLoaded(true);
		this.photo = photo;
	}

	/**
	 * @return the photo
	 */
	public byte[] getPhoto() {
		return photo;
	}

	/**
	 * @return the location
	 */
	public LatLng getLocation() {
		return location;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

}
