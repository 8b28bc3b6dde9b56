/*
 * Maps a category list's positions onto a fixed add row, then subCategories, then foodItems, in
 * that order. A subcategory opens ItemSelectActivity3 for a result. A food is returned with its
 * name, energy, position, id and category, and the screen finishes.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Category list clicks: row 0 proposes a new item, a subcategory row opens its list (result 22),
 * a food row returns that food to the caller.
 */
class ItemClickListener2 implements AdapterView.OnItemClickListener {
    final ItemSelectActivity2 activity;

    ItemClickListener2(ItemSelectActivity2 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The category name comes from the launching intent; it is passed to a new item and
        // returned with a picked food.
        String category = activity.intent.getExtras().getString(AppConstants.selectedItemCategoryKey);
        if (position == 0) {
            Intent intent = new Intent(activity, NewCategoryOrItemActivity.class);
            intent.putExtra("CategoryOrItem", "item");
            intent.putExtra("FoodCategory", category);
            activity.startActivity(intent);
        } else if (position - 1 < activity.subCategories.size()) {
            NamedValue subcategory = (NamedValue) activity.subCategories.get(position - 1);
            Intent intent = new Intent(activity, ItemSelectActivity3.class);
            intent.putExtra(AppConstants.selectedItemSubcategoryKey, subcategory.getName());
            intent.putExtra(AppConstants.selectedItemSubcategoryIdKey, subcategory.getValue().doubleValue());
            // The locale is passed on unchanged from this screen's own intent.
            intent.putExtra(AppConstants.localeKey,
                    activity.intent.getExtras().getString(AppConstants.localeKey));
            activity.startActivityForResult(intent, 22);
        } else {
            // Skips the add row and the subcategories: with 3 subcategories, position 4 is
            // foodItems entry 0.
            NutritionRecord record = (NutritionRecord) activity.foodItems
                    .get(position - 1 - activity.subCategories.size());
            Intent result = new Intent();
            result.putExtra(AppConstants.selectedItemNameKey, record.getName());
            result.putExtra(AppConstants.selectedItemKcalKey, record.getEnergy().floatValue());
            // The list position is returned as the index, not the food's place in foodItems.
            result.putExtra(AppConstants.selectedItemIndexKey, position);
            result.putExtra(AppConstants.selectedItemFoodIdKey, record.getFoodId().doubleValue());
            result.putExtra(AppConstants.selectedItemCategoryKey, category);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
