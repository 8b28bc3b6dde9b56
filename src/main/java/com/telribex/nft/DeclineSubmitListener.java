package com.telribex.nft;

import android.content.DialogInterface;

/**
 * Declines sending the unknown food; the dialog closes by itself.
 */
class DeclineSubmitListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DeclineSubmitListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Nothing is sent; closing the dialog is the whole action.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
