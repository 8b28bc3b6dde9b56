package com.telribex.nft;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Meal row clicks: in delete mode marks or unmarks the row, keeping selectedRows ascending;
 * otherwise opens the food picker for that row. Row 0 is the title and does nothing.
 */
class MealRowClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MealRowClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position == 0) {
            return;
        }
        // A nonzero deleteMode means rows are being marked for deletion.
        if (activity.deleteMode != 0) {
            HashMap row = (HashMap) activity.rows.get(position);
            // The value is boxed so that remove(Object) removes this value, not the element at
            // index position.
            Integer rowIndex = Integer.valueOf(position);
            if ("selected".equals(row.get("selected"))) {
                row.put("selected", "no");
                activity.selectedRows.remove(rowIndex);
            } else {
                row.put("selected", "selected");
                // btDeleteClear removes the rows in this order, so it must stay ascending.
                int i = 0;
                // This finds the insertion point. For example, with [2, 5] selected, clicking row
                // 4 stops at i = 1 and gives [2, 4, 5].
                while (i < activity.selectedRows.size()
                        && ((Integer) activity.selectedRows.get(i)).intValue() < position) {
                    i++;
                }
                activity.selectedRows.add(i, rowIndex);
            }
            activity.listAdapter.notifyDataSetChanged();
        } else {
            // This remembers which row the picked food belongs to.
            activity.lastMealRow = position;
            Intent intent = new Intent(activity, ItemSelectActivity.class);
            // Request 9 is the same one RecordClickListener uses for a new row.
            activity.startActivityForResult(intent, 9);
        }
    }
}
