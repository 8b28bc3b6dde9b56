/*
 * Confirm action of the clear-list dialog, resetting MainActivity's shared rows.
 */
package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Empties the meal list back to its title row.
 */
class ClearConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearConfirmListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rows.clear();
        // Re-adds the blank row so the list is not left empty, then redraws it.
        activity.addBlankRow();
        activity.listAdapter.notifyDataSetChanged();
    }
}
