/*
 * Marker interface with no methods; implementers register through PetrolStationMapper.addListener.
 */
package com.torberio.locator.map;

public interface PetrolStationListener {

}
