// Stand-in for Google Play services (not on this machine): the settings of a location-update request.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    private long interval = 60L * 60L * 1000L;
    private long fastestInterval = interval / 6;
    private boolean fastestIntervalSet;
    private float smallestDisplacement;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long ms) {
        interval = ms;
        if (!fastestIntervalSet) {
            fastestInterval = ms / 6;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long ms) {
        fastestInterval = ms;
        fastestIntervalSet = true;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float m) {
        smallestDisplacement = m;
        return this;
    }

    /**
     * Any int is accepted here, whereas the real setPriority throws IllegalArgumentException for a
     * value other than its priority constants.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }

    public int getPriority() {
        return priority;
    }
}
