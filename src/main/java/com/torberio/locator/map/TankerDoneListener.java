package com.torberio.locator.map;

/**
 * Interface that specifies a component that is notified when an update 
 * of the map state begins.
 */
public interface TankerDoneListener
{

	/**
	 * Called first in every updateMapState run that has an event handler.
	 */
	void onTankerDone();

}
