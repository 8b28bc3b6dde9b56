package com.telribex.nft;

import android.app.Activity;
import android.content.DialogInterface;

class FoodDbDialogListener implements android.content.DialogInterface.OnClickListener {
	final FoodDbActivity activity;
	
	FoodDbDialogListener(FoodDbActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) {
    	final Activity ac = (Activity)activity.context;
   	    ac.finish();
    }
	
}
