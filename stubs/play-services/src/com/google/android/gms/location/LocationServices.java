// Stand-in for Google Play services (not on this machine): entry point to the location stand-in.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderImpl();

    private LocationServices() {
    }
}
