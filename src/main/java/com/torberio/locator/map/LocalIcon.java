/*
 * Holds a brand name and an id, and a bitmap that is set after construction; getBitmap returns
 * null until setBitmap has been called.
 */
package com.torberio.locator.map;

import android.graphics.Bitmap;

/**
 * Map pin drawn for one brand.
 */
public class LocalIcon {
	private final String brand;
	private final int id;
	private Bitmap bitmap;

	public LocalIcon(String brand, int id) {
		this.brand = brand;
		this.id = id;
	}

	public String getBrand() {
		return brand;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
