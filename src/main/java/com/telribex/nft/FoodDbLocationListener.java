/*
 * Copies a found location's longitude and latitude into the given FoodDbActivity's fields; a null
 * location leaves the previous values in place.
 */
package com.telribex.nft;

import android.location.Location;

class FoodDbLocationListener extends LocationCallback {
	final FoodDbActivity activity;
	
	FoodDbLocationListener(FoodDbActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationFound(Location location)
	{
		if(location != null) {
			activity.longitude = location.getLongitude();
			activity.latitude = location.getLatitude();
		}
	}
}
