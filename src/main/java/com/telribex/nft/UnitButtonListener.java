/*
 * Shows MainActivity's unitDialog on each click of the button it listens to; the dialog is not
 * built here.
 */
package com.telribex.nft;

import android.view.View;

/**
 * Shows the unit choice dialog.
 */
class UnitButtonListener implements View.OnClickListener {
    final MainActivity activity;

    UnitButtonListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.unitDialog.show();
    }
}
