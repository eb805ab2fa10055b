package com.torberio.locator.tankerkoenig;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

/**
 * Prepares every request made by TankerApiClient: replaces the headers with a fixed user agent and
 * attaches a Gson-backed JSON parser. The parser applies only to typed parsing of a response; the
 * client reads the bodies as raw text instead.
 */
class TankerRequestInitializer implements HttpRequestInitializer {
	final TankerApiClient client;
	
	TankerRequestInitializer(final TankerApiClient client) {
		this.client = client;
	}
	
	@Override
	public void initialize(HttpRequest request) {
		final HttpHeaders headers = new HttpHeaders();
		headers.setUserAgent("com.acme.locator.TANKERKOENIG"); 
		// Sets a new header object, replacing any headers the request already had.
		request.setHeaders(headers);
		request.setParser(new JsonObjectParser(new GsonFactory()));
	}
}
