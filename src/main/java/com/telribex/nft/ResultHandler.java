package com.telribex.nft;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * After each food's log entry (sent or not) loads the next food, or after the last one opens
 * the report with the totals and closes FoodDbActivity.
 */
class ResultHandler extends Handler {
    final FoodDbActivity activity;

    ResultHandler(FoodDbActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The index advances whether or not the log entry was sent.
        activity.currentIndex++;
        // nameList sets how many foods are loaded.
        if (activity.currentIndex < activity.nameList.size()) {
            activity.loadCurrentFood();
        } else {
            activity.loadingDialog.dismiss();
            activity.reportIntent = new Intent(activity.context, ReportActivity.class);
            // The report reads the totals under this key.
            activity.reportIntent.putExtra("Final Total Values", activity.totalsBundle);
            activity.startActivity(activity.reportIntent);
            activity.finish();
        }
    }
}
