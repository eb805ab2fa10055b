package com.torberio.locator.map;

/**
 * Interface that specifies a component that intends to handle failures 
 * and suspensions of the Google API client connection.
 */
public interface ConnectionFailureListener 
{

	/**
	 * LocatorController calls this when the API client connection fails or is suspended.
	 */
	void onConnectionFailure();

}
