/*
 * Holds the stations from one list search, together with the status the response reported, "OK" by
 * default.
 */
package com.torberio.locator.tankerkoenig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TankerList implements Serializable {
	private static final long serialVersionUID = 2239881180020146506L;
	public List results;
	public String status = "OK";
	public TankerList() {
		// Starts empty, so results is non-null even when parsing fails.
		results = new ArrayList();
	}
}
