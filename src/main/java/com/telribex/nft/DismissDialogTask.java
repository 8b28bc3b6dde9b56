package com.telribex.nft;

import android.app.Dialog;

/**
 * Closes the email screen's progress dialog if it is still showing.
 */
class DismissDialogTask implements Runnable {
    final EmailActivity activity;
    final Dialog dialog;

    DismissDialogTask(EmailActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Only a showing dialog is dismissed, since it may have closed before this runs.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
