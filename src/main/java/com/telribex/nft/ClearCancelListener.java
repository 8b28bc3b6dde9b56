package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Keeps the list as it is; the dialog closes by itself.
 */
class ClearCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ClearCancelListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Left empty: rows and adapter stay untouched when the user cancels.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
