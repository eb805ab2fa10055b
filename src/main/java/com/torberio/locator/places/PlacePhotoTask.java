package com.torberio.locator.places;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker task to fetch photo of place
 *
 */
public class PlacePhotoTask extends AsyncTask {

	/**
	 * Listeners are called on the UI thread in registration order, so register them before the
	 * task is executed.
	 */
	private List photoListeners = new ArrayList();

	/**
	 * Loads photo of place if exists
	 */
	protected List loadPhotos( List... params){
		// The result holds one entry per place whose photo was fetched, in input order.
		List places = params[0];
		PlacesClient client = new PlacesClient();

		List<PlacePhoto> photos = new ArrayList<PlacePhoto>();
		
		// fetch the photo of each place by its photo reference
		for (Place place : (List<Place>)places) {
			PlacePhoto photo = null;
			int tries = 0;
			// Tries the same place up to three times until fetchPhoto returns non-null. Any
			// exception is printed and the request is made again.
			while (photo == null && tries++ < 3)
				try {
				String reference = place.getPhotoReference();
				if (reference != null){
					photo = client.fetchPhoto(reference, PlacesClient.getTimeBasedKey());
					Thread.sleep(100);
				} else break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (photo != null)
				photos.add(photo);
		}
		
		return photos;
	}
	
	public void addListener(PlacePhotosListener listener) {
		photoListeners.add(listener);
	}
	
	/**
	 * Delivers photos to photo listeners
	 */
	protected void deliverPhotos(List photos) {
		if (photos == null) 
			return;

		for(PlacePhotosListener pl : (List<PlacePhotosListener>)photoListeners)
			pl.onPlacePhotosLoaded(photos);
	}

	
	// This method is invoked on a background thread, so we can't do UI
	// operations in here.
	// The specified parameters are the parameters passed to execute()
	@Override
	protected List doInBackground(Object... params) {
		return loadPhotos((List[]) params);
	}

	// This method is invoked on the main UI thread, so we can do UI
	// operations in here.
	@Override
	protected void onPostExecute(Object result) {
		deliverPhotos((List)result);
	}

}
