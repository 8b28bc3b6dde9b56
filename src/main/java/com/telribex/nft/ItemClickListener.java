/*
 * Dispatches clicks on the category list by position: the first two rows are fixed actions, and
 * each later row maps onto optionList.
 */
package com.telribex.nft;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

/**
 * Category screen clicks: row 0 proposes a new category, row 1 scans a barcode, any later row
 * opens that category's list (result 22).
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
    final ItemSelectActivity activity;

    ItemClickListener(ItemSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            Intent intent = new Intent(activity, NewCategoryOrItemActivity.class);
            intent.putExtra("CategoryOrItem", "category");
            activity.startActivity(intent);
        } else if (position == 1) {
            activity.scanner.initiateScan();
        } else {
            // Two fixed rows come before the categories, so position 2 is optionList entry 0.
            NamedValue category = (NamedValue) activity.optionList.get(position - 2);
            // The saved locale code, en when none is saved, is passed on to the next screen.
            Locale locale = new Locale(PreferenceManager.getDefaultSharedPreferences(activity)
                    .getString("com.telribex.nft_locale", "en"));
            Intent intent = new Intent(activity, ItemSelectActivity2.class);
            intent.putExtra(AppConstants.selectedItemCategoryKey, category.getName());
            // The id is sent as a double, so the receiver must read it as one.
            intent.putExtra(AppConstants.selectedItemCategoryIdKey, category.getValue().doubleValue());
            intent.putExtra(AppConstants.localeKey, locale.toString());
            // Request 22 brings the food picked in ItemSelectActivity2 back to this activity.
            activity.startActivityForResult(intent, 22);
        }
    }
}
