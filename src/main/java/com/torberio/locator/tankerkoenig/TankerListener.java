/*
 * Callback that TankerListTask calls with the search result, on the main thread.
 */
package com.torberio.locator.tankerkoenig;

public interface TankerListener {
	void onTankers(TankerList results);
}
