package com.torberio.locator.map;

/**
 * Interface that specifies a component that is notified when the map state 
 * is updated with a map available.
 */
public interface TankerAppearanceListener
{

	/**
	 * Called after onTankerDone, only when updateMapState receives a map.
	 */
	void onTankerAppearance();

}
