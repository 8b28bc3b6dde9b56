package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Without a network the list cannot load, so OK closes the screen.
 */
class CategoryDialogListener implements DialogInterface.OnClickListener {
    final ItemSelectActivity activity;

    CategoryDialogListener(ItemSelectActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No result is set, so the caller gets RESULT_CANCELED.
        activity.finish();
    }
}
