/*
 * Finishes the given FoodDbActivity when any button of the dialog it is set on is clicked,
 * whichever button it is.
 */
package com.telribex.nft;

import android.content.DialogInterface;

class FoodDbDialogListener implements android.content.DialogInterface.OnClickListener {
	final FoodDbActivity activity;
	
	FoodDbDialogListener(FoodDbActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
	
}
