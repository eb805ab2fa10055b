package com.torberio.locator.map;

/**
 * Interface that specifies a component that intends to receive UI update requests
 * after the map state has been updated.
 */
public interface ItemsUpdateListener {

	/**
	 * Called at the end of updateMapState, whether or not a position is known.
	 */
	void onItemsUpdated();

}
