package com.torberio.locator.places;

import java.util.ArrayList;
import java.util.List;

/**
 * Places found by a search, all pages merged, with the status of the answer.
 */
public class PlacesList {
	public String status;
	public List results = new ArrayList();
}
