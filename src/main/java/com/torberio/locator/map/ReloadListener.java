/*
 * Declares one no-argument callback for the advertising appearance event.
 */
package com.torberio.locator.map;

/**
 *
 * Reloading Listener
 */
public interface ReloadListener {
    public void onAdvertisingAppearance();
}
