package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Receives the barcode lookup (msg.obj = the FoodNutritionInfo queried). A found food is returned
 * like a picked one, its energy being per 100 g (the query has mass 0); an unknown barcode
 * returns result 27 with the barcode so the caller can offer to submit it. A failed lookup (no
 * object) only says so.
 */
class BarcodeHandler extends Handler {
    final ItemSelectActivity activity;

    BarcodeHandler(ItemSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj has to be a FoodNutritionInfo or null, or this cast throws ClassCastException.
        FoodNutritionInfo food = (FoodNutritionInfo) msg.obj;
        if (food == null) {
            // The lookup failed: say so and stay on the list, where the scan can be tried again.
            Toast.makeText(activity, R.string.need_internet_connection, Toast.LENGTH_LONG).show();
            return;
        }
        Intent result = new Intent();
        String description = food.getDescription();
        // A null or empty description marks a barcode the lookup did not know.
        if (description != null && !"".equals(description)) {
            result.putExtra(AppConstants.selectedItemNameKey, description);
            result.putExtra(AppConstants.selectedItemKcalKey, food.getEnergy());
            // The food came through the scan-barcode row (row 1), which also names its category.
            result.putExtra(AppConstants.selectedItemIndexKey, 1);
            // The food id is sent as a double, as the category pickers send it.
            result.putExtra(AppConstants.selectedItemFoodIdKey, (double) food.getFoodId());
            result.putExtra(AppConstants.selectedItemCategoryKey,
                    activity.getString(R.string.scan_barcode));
            activity.setResult(Activity.RESULT_OK, result);
        } else {
            result.putExtra(AppConstants.foodBarcodeKey, food.getBarcode());
            // 27 is a custom result code that tells the caller the barcode was unknown.
            activity.setResult(27, result);
        }
        // A found food and an unknown barcode both close the screen; only a failed lookup stays.
        activity.finish();
    }
}
