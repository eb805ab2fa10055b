/*
 * Models one fuel station from a list search and is Serializable so it can be stored or passed
 * whole. The coordinates live in the nested geometry.location, which parseTankerList writes
 * directly; the latitude and longitude fields only copy from it when their getters are called.
 */
package com.torberio.locator.tankerkoenig;

import java.io.Serializable;

public class Tanker implements Serializable {
	private static final long serialVersionUID = 8397199948639234358L;
	String placeid;
	String name;
	String brand;
	String price;
	String formatted_address;
	private double latitude;
	private double longitude;
	private int keyId;
	Geometry geometry;
	
	/**
	 * Gives a non-null geometry and location at (0,0) so that the parser can assign lat and lng
	 * without null checks.
	 */
	public Tanker() {
		geometry = new Geometry();
	}
	
	/**
	 * The float coordinates are widened to double, then copied into a new Location so that the
	 * getters, which read geometry, return them.
	 */
	public Tanker(String placeid, String name, String brand, String price, 
			String address, float latitude, float longitude, int id) {
		this.name = name;
		this.brand = brand;
		this.price = price;
		this.formatted_address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.geometry = new Geometry();
		this.geometry.location = new Location(this.latitude, this.longitude);
		this.keyId = id;
		this.placeid = placeid;
	}
	
	/**
	 * Refreshes the cached field from geometry before returning it, so values the parser set later
	 * are returned too.
	 */
	public Double getLongitude() {
		longitude = geometry.location.lng;
		return longitude;
	}
	
	public Double getLatitude() {
		latitude = geometry.location.lat;
		return latitude;
	}
	
	public String getFormattedAddress() {
		return formatted_address;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getBrand() {
		return brand;
	}
	
	public String getPlaceId() {
		return placeid;
	}
	
	public String getName() {
		return name;
	}
	
	public String toString() {
		return name + " - " + placeid;
	}

	/**
	 * Inner, not static, so each Geometry keeps a reference to its Tanker, which is Serializable
	 * too and gets written along with it.
	 */
	public class Geometry implements Serializable {
		private static final long serialVersionUID = -8665918055517278657L;
		public Location location;
		
		public Geometry() {
			this.location = new Location(0.0, 0.0);
		}
	}

	public class Location implements Serializable {
		private static final long serialVersionUID = 8423526744497785737L;
		public double lat;
		public double lng;
		
		public Location(Double lat, Double lng) {
			this.lat = lat;
			this.lng = lng;
		}
	}
}
