/*
 * Holds one station, either parsed from a petrolstation XML element or built directly. Coordinates
 * are kept both as the parsed text and as cached numbers.
 */
package com.torberio.locator.map;

import com.alexgilleran.icesoap.annotation.XMLField;
import com.alexgilleran.icesoap.annotation.XMLObject;

@XMLObject( "//petrolstation")
public class PetrolStation {

	@XMLField("id")
	private int stationId;

	@XMLField("Country")
	private String country;
	
	@XMLField("City")
	private String city;

	@XMLField("Provider")
	private String provider;

	/**
	 * X is read as the longitude and Y as the latitude.
	 */
	@XMLField("X")
	private String longitudeText;
	
	@XMLField("Y")
	private String latitudeText;

	private double longitude;
	private double latitude;
	
	public PetrolStation() {}
	
	public PetrolStation(String country, String city, String provider, float longitude, float latitude, int id) 
	{
		this.country = country;
		this.city = city;
		this.provider = provider;
		this.longitude = longitude;
		this.latitude = latitude;
		this.stationId = id;		
	}
	
	/**
	 * Parses the text form on the first call, while the numeric field is still 0, and caches the
	 * result; for Y = "48.2" the first call stores 48.2. A real coordinate of exactly 0 is parsed
	 * again on every call.
	 */
	public Double getLatitude() {
		if (this.latitude==0) {
			this.latitude = Double.parseDouble( this.latitudeText);
		}
		return latitude;
	}

	public Double getLongitude() {
		if (this.longitude==0) {
			this.longitude = Double.parseDouble( this.longitudeText);
		}
		return longitude;
	}

	public String getCity() {
		return this.city;
	}
	
	public String getCountry() {
		return this.country;
	}

	public String getProvider() {
		return this.provider;
	}
}
