/*
 * Appends a meal row to MainActivity.rows for the weight now shown and marks it as the row to
 * fill. It then opens the food picker with request code 9, the same code MealRowClickListener uses
 * for an existing row.
 */
package com.telribex.nft;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Adds a meal row holding the mass now shown and opens the food picker for it.
 */
class RecordClickListener implements View.OnClickListener {
    final MainActivity activity;

    RecordClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This is the row's position, read before the add. It becomes the row's number and
        // lastMealRow, which ties the picker's result to this row.
        int index = activity.rows.size();
        TextView unitText = (TextView) activity.findViewById(R.id.unit);
        HashMap row = new HashMap();
        row.put("First", Integer.toString(index));
        row.put("Second", activity.formattedReading + " " + unitText.getText());
        row.put("Third", activity.getString(R.string.item));
        row.put("Fourth", "");
        row.put("visibility", "invisible");
        row.put(AppConstants.sheetIdKey, Integer.toString(0));
        row.put(AppConstants.rowIdKey, Integer.toString(0));
        // The scale's raw grams are stored beside the text formatted in the chosen unit.
        row.put("mass_in_g", Integer.toString(activity.rawReading));
        row.put("selected", "no");
        row.put("foodid", Integer.toString(0));
        activity.rows.add(row);
        activity.lastMealRow = index;
        activity.listAdapter.notifyDataSetChanged();

        Intent intent = new Intent(activity, ItemSelectActivity.class);
        activity.startActivityForResult(intent, 9);
    }
}
