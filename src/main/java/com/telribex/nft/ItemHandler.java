package com.telribex.nft;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Receives the categories from CategoryListLoader (a NamedValue list, or no object on failure) and
 * lists them after the two fixed rows, each with its category icon.
 */
class ItemHandler extends Handler {
    final ItemSelectActivity activity;

    ItemHandler(ItemSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is dismissed before the null check, so a failed load still clears it and
        // shows the fixed rows only.
        activity.progressDialog.dismiss();
        activity.optionList = (ArrayList) msg.obj;
        if (activity.optionList != null) {
            // Only the thirteen categories that have an icon are listed.
            for (int i = 0; i < activity.optionList.size() && i < 13; i++) {
                NamedValue category = (NamedValue) activity.optionList.get(i);
                // categoryIcons is indexed by category position, so its order must match the order
                // of the loaded list.
                Drawable icon = activity.getResources().getDrawable(activity.categoryIcons[i]);
                // Without bounds, the drawable has no size to draw at.
                icon.setBounds(0, 0, 48, 48);
                activity.items.add(new FoodItem(category.getName(), icon));
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
