/*
 * Callback that receives the marker icons IconLoaderTask builds, once loading finishes.
 */
package com.torberio.locator.map;

import java.util.List;

public interface IconListener {
	
	public void onIconsLoaded(List<LocalIcon> icons);
}
