/*
 * Sends the list and detail requests to the Tankerkoenig JSON service and parses the replies into
 * TankerList and StationDetails. Each public call builds a GET request through createFactory, sets
 * query parameters on its URL, runs it synchronously and reads the whole body with readStream
 * before handing it to org.json. Parse failures are logged rather than thrown: a search then
 * returns an empty list and a detail lookup returns null, while other IOExceptions reach the
 * caller. Because the calls block, callers run them from AsyncTasks.
 */
package com.torberio.locator.tankerkoenig;

import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TankerApiClient {
	private static final HttpTransport httpTransport = new NetHttpTransport();
	/**
	 * Read once, when the class loads; setting the system property after that has no effect.
	 */
	private static final String tankerUrl =
			System.getProperty("tankerkoenig.url", "https://creativecommons.tankerkoenig.de/json/");
	
	/**
	 * A top-level status replaces the list's default "OK". Each element of stations becomes one
	 * Tanker in array order, so results keeps the order the server sends, which searchTankers asks
	 * to be by distance.
	 */
	private TankerList parseTankerList(HttpResponse response, String apiKey) throws IOException, JSONException {
		int listSize = 0;
		TankerList tankerList = new TankerList();
		String responseValue = readStream(response.getContent());
		JSONObject object = new JSONObject(responseValue);
		if (object.has("status")) {
			tankerList.status = object.optString("status");
		}
		if (object.has("stations")) {
			JSONArray tankerArray = object.getJSONArray("stations");
			for (int i = 0; i < tankerArray.length(); i++) {
				listSize = i + 1;
				Tanker tanker = new Tanker();
				JSONObject jTanker = tankerArray.getJSONObject(i);
				
				// An entry without a name is still added, as a Tanker with null strings and
				// location (0,0).
				if (jTanker.has("name")) {
					tanker.name = jTanker.optString("name");
					// optDouble yields NaN when lat or lng is missing.
					tanker.geometry.location.lat = jTanker.optDouble("lat");
					tanker.geometry.location.lng = jTanker.optDouble("lng");
					tanker.brand = jTanker.optString("brand");
					tanker.price = jTanker.optString("price");
					tanker.placeid = jTanker.optString("id");
					// Builds the address as "postCode,place,street,houseNumber", with an empty
					// string for each missing field.
					tanker.formatted_address = String.format("%s,%s,%s,%s",jTanker.optString("postCode"), 
							jTanker.optString("place"), jTanker.optString("street"), jTanker.optString("houseNumber"));
				}
				tankerList.results.add(tanker);
			}
			Log.d("parseResponse", "list count: " + listSize);
		}
		
		
		return tankerList;
	}
	
	/**
	 * Appends a newline after every line, the last one included. If reading fails partway, the
	 * text read so far is returned, and the stream is closed in either case.
	 */
	private String readStream(InputStream input) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		StringBuilder response = new StringBuilder();
		String line;
		try {
			while ((line=reader.readLine()) != null) {
				response.append(line + "\n");
 			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return response.toString();
	}
	
	// Each comma-separated code is shifted by its position plus one.
	public static String decodeKey(String encodedKey) {
		String decodedKey="";
		String[] keys = encodedKey.split(",");
		// Input without a comma splits into one element and yields an empty string. Trailing empty
		// pieces are dropped by split, so a final comma adds no character. Example: "66,67" gives
		// 66-0-1=65 and 67-1-1=65, so "AA".
		if (keys.length != 1) {
			for(int i=0; i < keys.length; i++) {
				decodedKey += (char)(Integer.parseInt(keys[i]) - i - 1);
			}
		}
		return decodedKey;
	}
	
	/**
	 * A status field creates a placeholder result with empty id and name. A station with an id
	 * then replaces it and resets the status to "OK". optString gives "" for a missing price.
	 */
	private StationDetails parseDetails(HttpResponse response, String apiKey) throws IOException, JSONException {
		StationDetails tankerDetail = null;
		String responseValue = readStream(response.getContent());
		JSONObject object = new JSONObject(responseValue);
		if (object.has("status")) {
			tankerDetail = new StationDetails("","",new TankerDetailsOverrides());
			tankerDetail.status = object.optString("status");
		}
		if (object.has("station")) {
			JSONObject detail = object.getJSONObject("station");
			if (detail.has("id")) {
				tankerDetail = new StationDetails(detail.optString("id"), detail.optString("name"), new TankerDetailsOverrides());
				tankerDetail.status = "OK";
				tankerDetail.details.fuelE5 = detail.optString("e5");
				tankerDetail.details.fuelE10 = detail.optString("e10");
				tankerDetail.details.fuelDiesel = detail.optString("diesel");
				if (detail.has("openingTimes")) {
					// Only the first entry of openingTimes is used; an empty array throws
					// JSONException, which getStationDetails catches and turns into a null result.
					JSONObject openings = detail.getJSONArray("openingTimes").getJSONObject(0);
					tankerDetail.details.openingTimes.text = openings.optString("text");
					tankerDetail.details.openingTimes.start = openings.optString("start");
					tankerDetail.details.openingTimes.end = openings.optString("end");
				}
			}
		}
		Log.i("parseTankerDetails", tankerDetail.toString());
		return tankerDetail;
	}
	
	/**
	 * Each request built from this factory passes through TankerRequestInitializer, which sets its
	 * headers and JSON parser.
	 */
	public HttpRequestFactory createFactory(HttpTransport httpTransport) {
		return httpTransport.createRequestFactory(new TankerRequestInitializer(this));
	}

	public TankerList searchTankers(double latitude, double longitude, int radius, String fueltype, String apikey) throws IOException {
		// Pre-filled so a parse failure returns an empty list whose status is still the default
		// "OK".
		TankerList tankerList = new TankerList();
		
		try {
			HttpRequest tankerRequest = createFactory(httpTransport).buildGetRequest(new GenericUrl(tankerUrl + "list.php?"));
			GenericUrl params = tankerRequest.getUrl();
			params.set("lat", latitude);
			params.set("lng", longitude);
			params.set("rad", radius);
			params.set("sort", "dist");
			params.set("type", fueltype);
			// The key travels as a plain query parameter on every request.
			params.set("apikey", apikey);
			
			Log.d("TankerList.Search", "Start the tanker places requiest");
			HttpResponse response = tankerRequest.execute();
			Log.d("TankerList.Search", "End of the tanker places requiest");
			try {
				tankerList = parseTankerList(response, apikey);
			} catch (Exception e) {
				Log.d("TankerList.Search", e.getMessage());
			}
			if (tankerList != null)	{
				Log.d("TankerList.Search", "List Status: " + tankerList.status);
			} else {
				Log.d("TankerList.Search", "List is zero");
			}
		} catch (HttpResponseException e) {
			Log.e("TankerList.Search", e.getMessage());
		}
		return tankerList;
	}
	
	/**
	 * Returns null when the body can't be parsed, so callers must allow null entries; HTTP errors
	 * are logged and rethrown.
	 */
	public StationDetails getStationDetails(String reference, String apiKey) throws IOException {
		try {
			HttpRequest tankerRequest = createFactory(httpTransport).buildGetRequest(new GenericUrl(tankerUrl + "detail.php"));
			GenericUrl params = tankerRequest.getUrl();
			params.set("apikey", apiKey);
			params.set("id", reference);
			
			Log.d("getStationDetails", "Start the tanker place details requiest");
			HttpResponse response = tankerRequest.execute();
			Log.d("getStationDetails", "End of the tanker place details requiest");
			StationDetails placeDetail = null;
			try {
				placeDetail = parseDetails(response, apiKey);
			} catch (Exception e) {
				Log.d("getStationDetails", e.getMessage());
			}
			if (placeDetail != null) {
				Log.d("getStationDetails", "TankerDetail Status: " + placeDetail.status);
			} else {
				Log.d("getStationDetails", "TankerDetail is zero");
			}
			return placeDetail;
		} catch (HttpResponseException e) {
			Log.e("Error in Perform Details", e.getMessage());
			throw e;
		}
	}
}
