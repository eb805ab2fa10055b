/*
 * Runs a radius search for stations around a location on a background thread and passes the
 * resulting TankerList to every registered listener on the main thread. Call search once per
 * instance, with listeners already added; it sets location and fuel type first, because
 * fetchTankers reads them on the worker thread.
 */
package com.torberio.locator.tankerkoenig;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TankerListTask extends AsyncTask {
	public static String referenceKey = "reference";
	public static String nameKey = "name";

	private List listeners = new ArrayList();
	private Location location = null;
	private String fuelType = "e5";

	/**
	 * Any exception, including a null location, is printed and yields null, which handleResult
	 * ignores.
	 */
	protected TankerList fetchTankers(Integer... radius) {
		TankerList tankerList = null;
		try {
			int rad = radius[0];
			// A zero or negative radius falls back to 20.
			if (rad <= 0) {
				rad = 20;
			}

			TankerApiClient api = new TankerApiClient();
			tankerList = api.searchTankers(this.location.getLatitude(),
					this.location.getLongitude(), rad, this.fuelType,
					TankerApiClient.decodeKey("99,104,102,61,59,57,64,108,54," +
							"64,61,65,115,59,67,64,73,68,64,69,73," +
							"78,80,69,79,76,76,128,85,81,81,86,86,133," +
							"83,138,"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tankerList;
	}
	
	/**
	 * A second call on the same task throws IllegalStateException from execute, which is logged
	 * and dropped, so no new search runs.
	 */
	public void search(Location location, int radius, String type) {
		this.fuelType = type;
		this.location = location;
		try {
			execute(new Integer[]{radius});
		}catch(IllegalStateException e) {
			Log.i("TankerRequest", e.getMessage());
		}
	}
	
	protected void handleResult(TankerList result) {
		// Listeners are called before the status is checked, so they also receive lists with error
		// statuses and must check status themselves.
		if (result != null) {
			if(result.results !=null) {
				for (TankerListener listener : (List<TankerListener>) listeners) {
					// Null entries in the listener list are skipped.
					if(listener!=null) {
						listener.onTankers(result);
					}
				}
			}
			if(result.status!=null) {
				String status = result.status;
				if (status.equals("OK")) {
					Log.i("TankerRequest", "Successfully got places.");
				} else if (status.equals("ZERO_RESULTS")) {
					Log.d("TankerRequest", "Sorry no places found. Try to change the types of places");
				} else if (status.equals("UNKNOWN_ERROR")) {
					Log.e("TankerRequest", "Sorry unknown error occured.");
				} else if (status.equals("OVER_QUERY_LIMIT")) {
					Log.e("TankerRequest", "Sorry query limit to google places is reached");
				} else if (status.equals("REQUEST_DENIED")) {
					Log.e("TankerRequest", "Sorry error occured. Request is denied");
				} else if (status.equals("INVALID_REQUEST")) {
					Log.e("TankerRequest", "Sorry error occured. Invalid Request");
				}else {
					Log.e("TankerRequest", "Sorry error occured.");
				}
			}
		}
	}

	public void addListener(TankerListener listener) {
		listeners.add(listener);
	}

	protected Object doInBackground(Object... params) {
		return fetchTankers((Integer[]) params);
	}

	protected void onPostExecute(Object result) {
		handleResult((TankerList) result);
	}
}
