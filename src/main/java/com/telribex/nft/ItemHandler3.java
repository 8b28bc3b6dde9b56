package com.telribex.nft;

import android.os.Handler;
import android.os.Message;

/**
 * Receives a subcategory's contents from SubCategoryLoader (no object on failure) and lists its
 * foods, recording each row for the alphabet wheel.
 */
class ItemHandler3 extends Handler {
    final ItemSelectActivity3 activity;

    ItemHandler3(ItemSelectActivity3 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        CategoryItemsResult result = (CategoryItemsResult) msg.obj;
        if (result != null) {
            // The foods are the only rows here, so each row index is its position in foodItems.
            activity.foodItems = result.getFoodItems();
            for (int i = 0; i < activity.foodItems.size(); i++) {
                String name = ((NutritionRecord) activity.foodItems.get(i)).getName();
                // The index is read before the add, so it is the row the name is about to take.
                // The full name is passed here, not only its first letter.
                activity.recordLetterPositions(name, activity.items.size());
                activity.items.add(new FoodItem(name));
            }
            // This is set only when a result arrived.
            activity.hasLoaded = true;
        }
        activity.adapter.notifyDataSetChanged();
    }
}
