package com.torberio.locator.places;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker task which fetches phone numbers of places
 *
 */
public class PlaceDetailsTask extends AsyncTask {

	/**
	 * Listeners are notified on the UI thread in registration order, and only when loading
	 * succeeded.
	 */
	private List listeners = new ArrayList();

	/**
	 * Loads phone numbers of places if exists
	 */
	protected List loadDetails(List... params) {
		
		// Any exception, including an HTTP error partway through, yields null. Listeners are then
		// not notified, and details fetched so far are lost.
		List places = params[0];
		PlacesClient client = new PlacesClient();

		try {
			return client.fetchDetails(places, PlacesClient.getTimeBasedKey());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public void addListener(PlacesListener listener) {
		listeners.add(listener);
		
	}
	
	/**
	 * An AsyncTask can be executed only once, so calling startLoading a second time on the same
	 * instance throws IllegalStateException.
	 */
	public void startLoading( List list) {
		execute(new List[]{list});
		
	}
	
	/**
	 * Notify places listeners about detail location info fetched
	 */
	protected void notifyListeners( List places) {
		if (places!= null)
			for(PlacesListener pl : (List<PlacesListener>) listeners)
				pl.onPlacesFound(places);
	}

	
	// This method is invoked on a background thread, so we can't do UI
	// operations in here.
	// The specified parameters are the parameters passed to execute()
	@Override
	protected List doInBackground(Object... params) {
		return loadDetails((List[]) params);
	}

	// This method is invoked on the main UI thread, so we can do UI
	// operations in here.
	@Override
	protected void onPostExecute(Object result) {
		notifyListeners((List)result);
	}

}
