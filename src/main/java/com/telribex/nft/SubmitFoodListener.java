package com.telribex.nft;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Agrees to submit the unknown food: opens the camera screen for its two photos (result 28).
 */
class SubmitFoodListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SubmitFoodListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        // "1" starts the camera screen at the first of its two photos, the food item.
        intent.putExtra(AppConstants.foodPhotoNumberKey, "1");
        // The photos come back to MainActivity under request 28.
        activity.startActivityForResult(intent, 28);
    }
}
