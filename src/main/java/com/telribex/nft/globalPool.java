package com.telribex.nft;

import android.app.Application;

import database.ScaleConnection;
import tracking.SettingsStore;
import tracking.SharedPreferencesStore;

/**
 * Application class that holds the shared connection to the scale
 * and the settings store.
 */
public class globalPool extends Application {
    public ScaleConnection scaleConnection = null;
    public SettingsStore settings = null;

    /**
     * Closes the connection to the scale.
     */
    public void closeConnection() {
        // Safe to call repeatedly. The field is nulled so openConnection will create a new instance.
        if (scaleConnection != null) {
            scaleConnection.close();
            scaleConnection = null;
        }
    }

    /**
     * Opens the connection to the scale.
     *
     * @param macAddress the scale's Bluetooth address.
     */
    public boolean openConnection(String macAddress) {
        boolean success = true;
        // An already open connection is kept and macAddress is ignored. A failed open leaves the
        // field null.
        if (scaleConnection == null) {
            scaleConnection = new ScaleConnection(macAddress);
            if (!scaleConnection.open()) {
                scaleConnection = null;
                success = false;
            }
        }
        return success;
    }

    /**
     * Called when the application is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Init settings store..
        settings = new SharedPreferencesStore(this,
                getString(R.string.nft_app_name));
    }
}
