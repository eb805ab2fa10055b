/*
 * Callback that receives a loaded list of stations in one call.
 */
package com.torberio.locator.map;

import java.util.List;

public interface PetrolStationsCallback {
    
    void onStationsLoaded(List<PetrolStation> stations);
}
