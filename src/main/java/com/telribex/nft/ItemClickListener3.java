/*
 * Maps a subcategory list's positions onto a fixed add row followed by foodItems. A food row
 * returns its name, energy, position, id and the subcategory name to the caller, then finishes the
 * screen.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Subcategory list clicks: row 0 proposes a new item, a food row returns that food to the caller.
 */
class ItemClickListener3 implements AdapterView.OnItemClickListener {
    final ItemSelectActivity3 activity;

    ItemClickListener3(ItemSelectActivity3 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The subcategory name stands in for the category, both for a new item and as the returned
        // category.
        String category = activity.intent.getExtras().getString(AppConstants.selectedItemSubcategoryKey);
        if (position == 0) {
            Intent intent = new Intent(activity, NewCategoryOrItemActivity.class);
            intent.putExtra("CategoryOrItem", "item");
            intent.putExtra("FoodCategory", category);
            activity.startActivity(intent);
        } else {
            // Row 0 is the add row, so position 1 is foodItems entry 0.
            NutritionRecord record = (NutritionRecord) activity.foodItems.get(position - 1);
            Intent result = new Intent();
            result.putExtra(AppConstants.selectedItemNameKey, record.getName());
            result.putExtra(AppConstants.selectedItemKcalKey, record.getEnergy().floatValue());
            // The list position is returned as the index, so position 1 gives 1.
            result.putExtra(AppConstants.selectedItemIndexKey, position);
            result.putExtra(AppConstants.selectedItemFoodIdKey, record.getFoodId().doubleValue());
            result.putExtra(AppConstants.selectedItemCategoryKey, category);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
