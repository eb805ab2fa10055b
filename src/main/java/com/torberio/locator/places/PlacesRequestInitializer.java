package com.torberio.locator.places;

import com.google.api.client.http.k;
import com.google.api.client.http.m;

/**
 * Initializer for google places requests
 *
 */
class PlacesRequestInitializer implements m{

	final PlacesClient client;

	PlacesRequestInitializer(PlacesClient client) {
		this.client = client;
	}
	
	/**
	 * Runs for every request made from a factory returned by PlacesClient.createRequest. It
	 * attaches a headers object built with GOOGLE_REQUEST_AGENT.
	 */
	@Override
	public void a(k request) {
		com.google.api.client.http.g headers = new com.google.api.client.http.g();
        headers.g(PlacesClient.GOOGLE_REQUEST_AGENT);
        request.a(headers);
        request.a(new com.google.api.client.a.b(new com.google.api.client.a.a.a()));
	}
}
