package com.telribex.nft;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Shows the weight in the picked unit and remembers the unit for the next start.
 */
class UnitSelectListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    UnitSelectListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the dialog row, taken as the unit index setUnit uses.
        activity.setUnit(which);
        // The weight is redrawn first. commit then writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("com.telribex.nft_last_unit", which).commit();
    }
}
