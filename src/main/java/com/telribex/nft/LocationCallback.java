package com.telribex.nft;

import android.location.Location;

/**
 * Receives the one location LocationFinder finds (null when none is known).
 */
public abstract class LocationCallback {
    /**
     * This is called once per startLocating, on the main thread. The location may be null.
     */
    public abstract void onLocationFound(Location location);
}
