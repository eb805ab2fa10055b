package com.torberio.locator.map;

public interface StationDataListener {

    /**
     * Reports the start, progress count, failure and end of a station load.
     */
    void onLoadStarted();
    void onStateChanged(int numReady);
    void onLoadFailed(String msg);
    void onLoadFinished();
}
