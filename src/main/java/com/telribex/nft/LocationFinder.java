package com.telribex.nft;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Finds the device's location once: the first fix of the enabled providers, or after a timeout
 * the newest last known location of those providers (null when none is known).
 */
class LocationFinder implements LocationListener, Runnable {
    /**
     * The timeout is in milliseconds: 20 s.
     */
    private static final long TIMEOUT = 20000;

    private LocationManager locationManager;
    private LocationCallback callback;
    private List providers;
    private Handler timeoutHandler;
    private boolean done;

    LocationFinder() {
        super();
    }

    void startLocating(Context context, LocationCallback callback) {
        this.callback = callback;
        // Resetting done lets the same finder be started again.
        done = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed. With none, no updates are requested and only the
        // timeout answers, with null.
        providers = locationManager.getProviders(true);
        for (int i = 0; i < providers.size(); i++) {
            // With 0 ms and 0 m, every fix is delivered. The main looper runs fixes on the same
            // thread as the timeout, so done needs no locking.
            locationManager.requestLocationUpdates((String) providers.get(i), 0, 0, this,
                    Looper.getMainLooper());
        }
        timeoutHandler = new Handler(Looper.getMainLooper());
        timeoutHandler.postDelayed(this, TIMEOUT);
    }

    // The first fix of any provider ends the search.
    @Override
    public void onLocationChanged(Location location) {
        // A fix already queued when updates are removed can still arrive, and done drops it.
        if (done) {
            return;
        }
        done = true;
        // The pending timeout is cancelled so the callback is not called a second time.
        timeoutHandler.removeCallbacks(this);
        locationManager.removeUpdates(this);
        callback.onLocationFound(location);
    }

    // Timeout: no fix came, so the newest last known location is handed over.
    @Override
    public void run() {
        if (done) {
            return;
        }
        done = true;
        locationManager.removeUpdates(this);
        Location newest = null;
        for (int i = 0; i < providers.size(); i++) {
            Location last = locationManager.getLastKnownLocation((String) providers.get(i));
            // Providers with no fix are skipped, and the newest fix by getTime wins.
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        callback.onLocationFound(newest);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
