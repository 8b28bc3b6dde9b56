package com.telribex.nft;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Adds the loaded food's nutrients to the totals and sends the food's log entry; the log's
 * answer goes to ResultHandler. A failed load (no food) closes the screen with a notice.
 */
class ProgressHandler extends Handler {
    final FoodDbActivity activity;

    ProgressHandler(FoodDbActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        FoodNutritionInfo food = (FoodNutritionInfo) msg.obj;
        if (food == null) {
            // The food could not be loaded, so no report is made: say so and go back to the list.
            Toast.makeText(activity, R.string.need_internet_connection, Toast.LENGTH_LONG).show();
            activity.loadingDialog.dismiss();
            activity.finish();
            return;
        }
        // currentIndex is the food just loaded. The same index reads massList, so both lists must
        // stay in step.
        String massString = (String) activity.massList.get(activity.currentIndex);
        // The mass must be a whole number of grams, or parseInt throws. Rows store mass_in_g with
        // Integer.toString.
        activity.addNutrients(Integer.parseInt(massString), food);

        // This is "" when no date is stored.
        String date = activity.preferences.getString("NFT_DATE", "");
        // This task's answer goes to resultHandler, which moves on to the next food. Longitude is
        // passed before latitude.
        new LogUploadTask(activity.resultHandler, activity.macAddress, food.getDescription(), date,
                String.valueOf(activity.longitude), massString,
                String.valueOf(activity.latitude)).execute();
    }
}
