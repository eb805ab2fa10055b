package com.torberio.locator.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the place search, details and photo requests. Every request is built through
 * createRequestFactory, so each one gets PlacesRequestInitializer applied.
 */
public class PlacesClient {
	
	static final String GOOGLE_REQUEST_AGENT = "com.example.locator.PLACES";
	
	private static final HttpTransport httpTransport =
			new NetHttpTransport();
	
	private static final String placesUrl =
			System.getProperty("places.url", "https://maps.googleapis.com/maps/api/place/");
	
	/**
	 * Generic search by location for google locations
	 * 
	 * @param latitude current latitude 
	 * @param longitude current longitude
	 * @param radius the radius of search area
	 * @param placetype the type of places to search for, or null for any
	 * @param key to apply in google places api console
	 * @return list places found
	 * @throws IOException
	 */
	public PlacesList searchPlaces(double latitude, double longitude, double radius, String placetype, String key)
			throws IOException {

		// If parsing throws, this empty list is returned with a null status. HttpResponseException
		// is logged and swallowed, but other IOExceptions reach the caller.
		PlacesList results = new PlacesList();
		
		try {
			GenericUrl url = new GenericUrl(placesUrl + "search/json?");
			HttpRequest request = createRequestFactory(httpTransport)
					.buildGetRequest(url);
			
			url = request.getUrl();
			url.set("key", key);
			url.set("location", String.valueOf(latitude) + "," + String.valueOf(longitude));
			url.set("radius", radius);
			url.set("sensor", "false");
			// A null placetype leaves out the types filter, so places of any type match.
			if (placetype != null)
				url.set("types", placetype);
	
			Log.d("PlacesList.Search", "Start the google places request");
			
			HttpResponse response = request.execute();
	
			Log.d("PlacesList.Search", "End of the google places request");
			
			try {
				
				results = parsePlaces(response, key); 
			} catch (Exception e) {
				 Log.d("PlacesList.Search", e.getMessage());
			}
		
			if (results != null) {
				Log.d("PlacesList.Search", "List Status: " + results.status); 
			} else {
				Log.d("PlacesList.Search", "List is zero");
			}

		} catch (HttpResponseException e) {
			Log.e("PlacesList.Search", e.getMessage());
		}
		
		return results;
	}
	
	/**
	 * Fetches each place from the places list to get place details
	 * uses the place id to fetch the place details
	 * 
	 * @param places
	 * @throws IOException
	 * @throws JSONException
	 */
	public List fetchDetails(List places, String key) throws IOException, JSONException {
		// Only places with a non-empty place id and no phone number yet get a details request, one
		// request per place. Only details that carry a phone number are returned, so the result
		// can be shorter than the input and does not line up with it by index. Null entries are
		// skipped.
		List results = new ArrayList();
		
		for(Place place : (List<Place>)places){
			if(place != null){
				try {
					if ((place.getPlaceId() != null) && (!place.getPlaceId().equals("")) &&
							((place.formatted_phone_number == null) || (place.formatted_phone_number.equals("")))) {
						GenericUrl url = new GenericUrl(placesUrl + "details/json?");
						HttpRequest request = createRequestFactory(httpTransport)
								.buildGetRequest(url);

						url = request.getUrl();
						url.set("key", key);
						url.set("placeid", place.getPlaceId());

						HttpResponse response = request.execute();
						
						PlaceDetails placeDetails = new PlaceDetails(place.getPlaceId(), getPhoneNumber(response));
						if (placeDetails!=null && placeDetails.hasPhoneNumber()) 
							results.add(placeDetails);
					}
				} catch (HttpResponseException e) {
					 // The first HTTP error ends the loop and is rethrown, so details already
					 // collected are discarded.
					 Log.e("Error in Perform Details",e.getMessage());
					 throw e;
				}
			}
		}
		return results;
	}
	
	/**
	 * Parsing the place detail including phone number
	 * @param response http response from places api
	 * @return string of phone number
	 */
	private String getPhoneNumber(HttpResponse response) throws IOException, JSONException {
		// Returns "" when the response has no result object or no international_phone_number
		// field.
		String phoneNumber = "";
		
        final String RESULT = "result";
        final String INTERNATIONAL_PHONE_NUMBER = "international_phone_number";
        
        String res = readStream(response.getContent());
        JSONObject jsonObj = new JSONObject(res);

		if(jsonObj.has(RESULT)){
			JSONObject resultObj = jsonObj.getJSONObject(RESULT);				
			if(resultObj.has(INTERNATIONAL_PHONE_NUMBER)) {
				phoneNumber = resultObj.optString(INTERNATIONAL_PHONE_NUMBER);
			}
			
		}
        
		return phoneNumber;
	}

	/**
	 * Create the http request factory to request google places
	 * 
	 * @param transport
	 * @return
	 */
	public HttpRequestFactory createRequestFactory(HttpTransport transport) {
		// Each factory is given a new PlacesRequestInitializer bound to this client.
		return transport.createRequestFactory(new PlacesRequestInitializer(this));
	}
	
	/**
	 * Parsing the places from the http response
	 * @param response http response from google places api 
	 * @return list of places parsed from json in http response
	 * @throws IOException
	 * @throws JSONException
	 */
	private PlacesList parsePlaces(HttpResponse response, String key)
			throws IOException, JSONException {

		final String STATUS = "status";
		final String NEXT_PAGE_TOKEN = "next_page_token";
		final String RESULTS = "results";
		
		// Status stays null when the response has no status field. The results list is empty when
		// there is no results array.
		PlacesList placesList = new PlacesList();
		String res = readStream(response.getContent());
		JSONObject jsonObj = new JSONObject(res);

		if (jsonObj.has(STATUS)) {
			placesList.status = jsonObj.optString(STATUS);
		}

		if(jsonObj.has(RESULTS)) {
			JSONArray pageArray = jsonObj.getJSONArray(RESULTS);
			int i = 0;
			for (; i < pageArray.length(); i++) {
				Place place = new Place();
				JSONObject jsobject = pageArray.getJSONObject(i);
				if (jsobject.has("name")) {
					place.name = jsobject.optString("name");
					JSONObject coords = jsobject.optJSONObject("geometry")
							.optJSONObject("location");

					Double latitude = coords.getDouble("lat");
					if (latitude == 0)
						continue;

					Double longitude = coords.getDouble("lng");
					if (longitude == 0)
						continue;

					place.geometry.location.lat = latitude;
					place.geometry.location.lng = longitude;
					place.icon = jsobject.optString("icon");
					place.placeid = jsobject.optString("place_id");
					place.vicinity = jsobject.optString("vicinity");
					
					//Check if photo is available
					if (jsobject.has("photos")){
						JSONArray photos = jsobject.getJSONArray("photos");
						if (photos.length() > 0){
							JSONObject photo = photos.optJSONObject(0);
							String reference = photo.optString("photo_reference");
							int width, height;
							width = photo.optInt("width");
							height = photo.optInt("height");
							
							place.photo = new Place.Photo(reference, width, height);
						}
					}
				}
				placesList.results.add(place);
			}
			
			Log.d("parse PlaceResponse", "list count: "+i);
			
			// A next_page_token starts fetchNextPage, which calls parsePlaces again, so all pages
			// are merged into this one list on the calling thread. Example: three pages mean two
			// extra requests and at least 4 s of sleeping. A failed page adds nothing. An
			// interrupt is printed and set again, and the results gathered so far are kept.
			if (jsonObj.has(NEXT_PAGE_TOKEN)) {
				String next_page_token = jsonObj.optString(NEXT_PAGE_TOKEN);
				Log.d("parse PlaceResponse", "page token: "+next_page_token);
				PlacesList list;
				try {
					list = fetchNextPage(next_page_token, key);
					if ((list != null) && (list.results != null))
					    placesList.results.addAll(list.results);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		}
		
		return placesList;
	}
	 
	/**
	 * Fetch next page of place request by page token
	 * @param pagetoken
	 * @param key
	 * @return
	 */
	private PlacesList fetchNextPage(String pagetoken, String key) throws IOException, InterruptedException {
		
		// Returns null on an I/O error, and an empty list if parsing fails. Only the page
		// token is sent with the key, with no location or radius.
		PlacesList list = new PlacesList();
		
		try {
			GenericUrl url = new GenericUrl(placesUrl + "search/json?");
			HttpRequest request = createRequestFactory(httpTransport)
					.buildGetRequest(url);
			
			url = request.getUrl();
			url.set("key", key);
			url.set("pagetoken", pagetoken);
			url.set("sensor", "false");
	
			// wait before requesting the next page
			Thread.sleep(2000);
			
			Log.d("PlacesList.Search", "Start the google places pagination request");
			
			HttpResponse response = request.execute();
	
			Log.d("PlacesList.Search", "End of the google places pagination request");
			
			try {
				
				list = parsePlaces(response, key); 
			} catch (Exception e) {
				 Log.d("PlacesList.Search", e.getMessage());
			}
		
			if (list != null) {
				Log.d("PlacesList.Search", "pagination list Status: " + list.status); 
			} else {
				Log.d("PlacesList.Search", "pagination list is zero");
			}

		} catch (IOException e) {
			Log.e("PlacesList.Search", e.getMessage());
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Fetches the photo according with reference
	 * @param reference photo reference for google pictures
	 * @param key to apply in google places console
	 * @return PlacePhoto object with extracted bitmap
	 * @throws IOException
	 */
	public PlacePhoto fetchPhoto(String reference, String key) throws IOException {
		// Returns null if parsing throws. HTTP errors are logged and rethrown to the caller.
		PlacePhoto placePhoto = null;
		try {
			GenericUrl url = new GenericUrl(placesUrl + "photo?");
			HttpRequest request = createRequestFactory(httpTransport)
					.buildGetRequest(url);
			
			url = request.getUrl();
			url.set("key", key);
			url.set("photoreference", reference);
			url.set("sensor", "false");
			url.set("maxheight", "71");
			url.set("maxwidth", "76");
	
			Log.d("getPlacePhoto", "Start the google places photo request");
			
			HttpResponse response = request.execute();
	
			Log.d("getPlacePhoto", "End of the google places photo request");
			
			try {			
				placePhoto = parsePhoto(reference, response);
			} catch (Exception e) {
				 Log.d("getPlacePhoto", e.getMessage());
			}
		} catch (HttpResponseException e) {
			 Log.e("Error in stripe of Photo",e.getMessage());
			 throw e;
		}
		
		return placePhoto;
	}
	
	/**
	 * Parse the incoming response as the PlacePhoto
	 * @param reference to be added to bitmap descriptor
	 * @param response incoming response from google source
	 * @return PlacePhoto object
	 */
	private PlacePhoto parsePhoto(String reference, HttpResponse response) throws IOException {
		
		// BitmapFactory.decodeStream returns null for data it cannot decode. That yields a
		// PlacePhoto with a null bitmap rather than an exception.
		InputStream in = response.getContent();
		
		PlacePhoto placePhoto = new PlacePhoto(reference, decodeBitmap(in)); 
		in.close();
		
		return placePhoto;
	}
	
	private Bitmap decodeBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * Reads the whole body as text and appends "\n" after every line. The stream is always closed.
	 * After a read error the text read so far is returned, which then fails JSON parsing in the
	 * caller.
	 */
	private String readStream(InputStream stream) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns key by encoded digits
	 * @return String key to use for requests
	 */
	public static String getTimeBasedKey(){
		// Chooses one of five encoded strings by the local hour: 0–4, 5–8, 9–13, 14–18 and 19–23.
		// The initial value is the same as the 0–4 entry.
		Time now = new Time();
		now.setToNow();
		String encKey = "66,75,125,101,88,127,72,123,129,76,78,64,129,97,134,97,98,69,135,76,97,90,127,72,101,102,149,101,107,103,100,135,103,152,138,146,157,154,87,";
	    
		switch (now.hour) {
		case 0: case 1: case 2: case 3: case 4:
			encKey = "66,75,125,101,88,127,72,123,129,76,78,64,129,97,134,97,98,69,135,76,97,90,127,72,101,102,149,101,107,103,100,135,103,152,138,146,157,154,87,";
			break;
		case 5: case 6: case 7: case 8:
			encKey = "66,75,125,101,88,127,73,58,85,100,113,97,66,95,105,129,97,84,93,130,103,131,127,131,76,110,93,125,118,103,81,152,130,113,146,115,154,158,128,";
			break;
		case 9: case 10: case 11: case 12: case 13:
			encKey = "66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,";
			break;
		case 14: case 15: case 16: case 17: case 18:
			encKey = "66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,";
			break;
		case 19: case 20: case 21: case 22: case 23:
			encKey = "66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,";
			break;
		}
			
		return decodeValues(encKey); 
	}
	
	/**
	 * Decodes digits string to default format
	 * @param encString the encoded string by format: (String),(String)...
	 * @return String got by the encoded string
	 */
	private static String decodeValues(String encString){
		// Each comma-separated number minus its index minus one becomes one char. For example,
		// "50,52," gives codes 49 and 50. String.split drops the trailing empty part, so the final
		// comma is harmless. A single element gives "". Non-numeric parts throw
		// NumberFormatException.
		String result = "";
		String[] encNumbers = encString.split(",");
		if (encNumbers.length == 1) 
			return result; 
		for(int i=0; i < encNumbers.length; i++){
		    Integer digit = Integer.parseInt(encNumbers[i]) - i - 1;
		    result +=  (char)(0 + digit);
		}
		
		return result;
	}
}
