/*
 * Receives the list of stations once they have been received.
 */
package com.torberio.locator.map;

import java.util.List;

public interface StationsReceivedListener {   
    void onStationsReceived(List<PetrolStation> stations);
}
