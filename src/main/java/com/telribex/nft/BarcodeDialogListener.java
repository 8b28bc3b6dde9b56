package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Acknowledges the no-network reminder; the dialog closes by itself.
 */
class BarcodeDialogListener implements DialogInterface.OnClickListener {
    final ItemSelectActivity activity;

    BarcodeDialogListener(ItemSelectActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Left empty: nothing here calls finish, so the list screen stays open.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
