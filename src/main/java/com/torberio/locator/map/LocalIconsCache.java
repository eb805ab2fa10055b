package com.torberio.locator.map;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the brand pins drawn so far.
 */
public class LocalIconsCache extends CopyOnWriteArrayList {
	private static final long serialVersionUID = 5278849873298320458L;
	private static LocalIconsCache instance;

	public static synchronized LocalIconsCache getInstance() {
		if (instance == null) {
			instance = new LocalIconsCache();
		}
		return instance;
	}

	/**
	 * The first pin whose brand equals the given one, ignoring case, or null.
	 */
	public LocalIcon getIcon(String brand) {
		for (Object item : this) {
			LocalIcon icon = (LocalIcon) item;
			if (icon.getBrand().equalsIgnoreCase(brand)) {
				return icon;
			}
		}
		return null;
	}
}
