package com.telribex.nft;

import android.app.Application;

import database.FoodDatabase;
import tracking.AnalyticsTracker;
import tracking.GoogleAnalyticsTracker;

/**
 * Application class that holds the shared database handle
 * and the analytics tracker.
 */
public class globalPool extends Application {
    public FoodDatabase database = null;
    public AnalyticsTracker tracker = null;

    /**
     * Closes the database.
     */
    public void closeDatabase() {
        // Safe to call repeatedly. The field is nulled so openDatabase will create a new instance.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Opens the database.
     *
     * @param dbPath path to the database.
     */
    public boolean openDatabase(String dbPath) {
        boolean success = true;
        // An already open database is kept and dbPath is ignored. A failed open leaves the field
        // null.
        if (database == null) {
            database = new FoodDatabase(dbPath);
            if (!database.open()) {
                database = null;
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

        // Init analytics tracker..
        tracker = new GoogleAnalyticsTracker(this,
                getString(R.string.nft_app_name));
    }
}
