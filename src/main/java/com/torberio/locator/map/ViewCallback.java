/*
 * Single-method callback that passes a View to whoever implements it.
 */
package com.torberio.locator.map;

import android.view.View;

public interface ViewCallback {
	public void onView(View v);
}
