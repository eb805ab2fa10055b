/*
 * Fetches details for a list of station ids off the main thread and hands the collected results to
 * every registered listener once the fetch ends. Register listeners with addListener before start,
 * because notification happens only once, in onPostExecute.
 */
package com.torberio.locator.tankerkoenig;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class StationDetailsTask extends AsyncTask {

	private List listeners = new ArrayList();

	protected List fetchDetails(List... params) {
		List details = new ArrayList();
		// Only the first list is read; start always wraps exactly one list.
		List ids = params[0];
		// One client serves every id in the loop, and the ids are fetched one after another.
		TankerApiClient client = new TankerApiClient();
		for (String id : (List<String>) ids) {
			try {
				details.add(
						client.getStationDetails(id, 
								TankerApiClient.decodeKey("99,104,102," +
										"61,59,57,64,108," +
										"54,64,61,65,115," +
										"59,67,64,73,68,64,69," +
										"73,78,80,69,79,76,76,128," +
										"85,81" +
										",81,86,86,133,83,138,"))
								);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return details;
	}

	public void addListener(DetailsListener listener) {
		listeners.add(listener);
	}

	public void start(List ids) {
		// AsyncTask runs an instance only once, so a second start on the same task throws
		// IllegalStateException; create a new task for each batch.
		execute(new List[]{ids});
	}

	protected void notifyListeners(List details) {
		if (details != null)
			for (DetailsListener listener : (List<DetailsListener>) listeners) {
				listener.onDetails(details);
			}
	}

	/**
	 * Runs on a background thread; the cast works because start passes a List array.
	 */
	protected Object doInBackground(Object... params) {
		return fetchDetails((List[]) params);
	}

	/**
	 * Runs on the main thread, so listeners may touch the UI.
	 */
	protected void onPostExecute(Object result) {
		notifyListeners((List) result);
	}
}
