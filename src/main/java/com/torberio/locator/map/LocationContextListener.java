/*
 * Callback through which a LocationContext is delivered to interested code.
 */
package com.torberio.locator.map;

interface LocationContextListener {
	void onLocationContext(LocationContext ctx);
}
