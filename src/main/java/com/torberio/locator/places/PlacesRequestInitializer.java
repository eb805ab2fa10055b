package com.torberio.locator.places;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Initializer for google places requests
 *
 */
class PlacesRequestInitializer implements HttpRequestInitializer{

	final PlacesClient client;

	PlacesRequestInitializer(PlacesClient client) {
		this.client = client;
	}
	
	/**
	 * Runs for every request made from a factory returned by PlacesClient.createRequestFactory. It
	 * attaches a headers object built with GOOGLE_REQUEST_AGENT.
	 */
	@Override
	public void initialize(HttpRequest request) {
		HttpHeaders headers = new HttpHeaders();
        headers.setUserAgent(PlacesClient.GOOGLE_REQUEST_AGENT);
        request.setHeaders(headers);
        request.setParser(new JsonObjectParser(new GsonFactory()));
	}
}
