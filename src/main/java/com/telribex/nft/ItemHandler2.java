package com.telribex.nft;

import android.os.Handler;
import android.os.Message;

import java.util.Map;
import java.util.TreeMap;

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
            activity.categoryItems = result;
            activity.subCategories = result.getSubCategories();
            activity.foodItems = result.getFoodItems();
            // The first row of each first letter. The sub-categories and the foods are two sorted
            // runs, and recordLetterPositions needs the rows in letter order.
            TreeMap firstRows = new TreeMap(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < activity.subCategories.size(); i++) {
                String name = ((NamedValue) activity.subCategories.get(i)).getName();
                // Math.min keeps an empty name from throwing. putIfAbsent keeps the earliest row
                // for each letter, and the case-insensitive key lets "a" and "A" share it. For
                // example, sub-categories Apple and Berry plus the food Avocado give A→0 and B→1.
                // Avocado at row 2 does not replace A.
                firstRows.putIfAbsent(name.substring(0, Math.min(1, name.length())), activity.items.size());
                activity.items.add(new FoodItem(name));
            }
            for (int i = 0; i < activity.foodItems.size(); i++) {
                String name = ((NutritionRecord) activity.foodItems.get(i)).getName();
                firstRows.putIfAbsent(name.substring(0, Math.min(1, name.length())), activity.items.size());
                activity.items.add(new FoodItem(name));
            }
            for (Object row : firstRows.entrySet()) {
                activity.recordLetterPositions((String) ((Map.Entry) row).getKey(),
                        (Integer) ((Map.Entry) row).getValue());
            }
            // hasLoaded stays false after a failed load.
            activity.hasLoaded = true;
        }
        // This runs on failure too, so the list redraws either way.
        activity.adapter.notifyDataSetChanged();
    }
}
