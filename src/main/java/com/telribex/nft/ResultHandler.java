package com.telribex.nft;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.Locale;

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
        activity.currentIndex++;
        if (activity.currentIndex < activity.nameList.size()) {
            // Loaded as FoodDbActivity.onCreate loads the first food.
            String currentName = (String) activity.nameList.get(activity.currentIndex);
            activity.currentFood = new FoodNutritionInfo(currentName);
            String massString = (String) activity.massList.get(activity.currentIndex);
            activity.currentFood.setScale(Float.parseFloat(massString));
            activity.currentFood.setWeight(
                    Double.valueOf((String) activity.foodIdList.get(activity.currentIndex)));
            Locale locale = new Locale(activity.preferences.getString("com.telribex.nft_locale", "en"));
            new FoodDetailLoader(activity.progressHandler, activity.currentFood,
                    AppConstants.searchByFoodIdKey, locale.toString()).execute();
        } else {
            activity.loadingDialog.dismiss();
            activity.reportIntent = new Intent(activity.context, ReportActivity.class);
            activity.reportIntent.putExtra("Final Total Values", activity.totalsBundle);
            activity.startActivity(activity.reportIntent);
            activity.finish();
        }
    }
}
