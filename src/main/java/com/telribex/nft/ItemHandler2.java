package com.telribex.nft;

import android.os.Handler;
import android.os.Message;

/**
 * Receives a category's contents from SubCategoryLoader (no object on failure) and lists its
 * subcategories, then its foods, recording each row for the alphabet wheel.
 */
class ItemHandler2 extends Handler {
    final ItemSelectActivity2 activity;

    ItemHandler2(ItemSelectActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        CategoryItemsResult result = (CategoryItemsResult) msg.obj;
        if (result != null) {
            activity.query = result;
            activity.pendingItems = result.getSubCategories();
            activity.pendingItems2 = result.getFoodItems();
            for (int i = 0; i < activity.pendingItems.size(); i++) {
                String name = ((NamedValue) activity.pendingItems.get(i)).getName();
                activity.recordLetterPositions(name, activity.items.size());
                activity.items.add(new FoodItem(name));
            }
            for (int i = 0; i < activity.pendingItems2.size(); i++) {
                String name = ((NutritionRecord) activity.pendingItems2.get(i)).getName();
                activity.recordLetterPositions(name, activity.items.size());
                activity.items.add(new FoodItem(name));
            }
            activity.hasLoaded = true;
        }
        activity.adapter.notifyDataSetChanged();
    }
}
