/*
 * Pairs a station id and name with its fuel prices and opening times. The status defaults to "OK",
 * and parseDetails overwrites it with the status string the response carries.
 */
package com.torberio.locator.tankerkoenig;

public class StationDetails {
	String id;
	String name;
	TankerDetailsOverrides details;
	public String status = "OK";
	
	public StationDetails(String id, String name, TankerDetailsOverrides details) {
		this.id = id;
		this.name = name;
		this.details = details;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public TankerDetailsOverrides getDetails() {
		return details;
	}
	
	public String toString() {
		// Joins id, name and details with commas; a null details prints as "null".
		return String.format("%s,%s,%s", id, name, details);
	}
}
