/*
 * Click listener for a ReportActivity dialog whose click runs no code of its own.
 */
package com.telribex.nft;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ReportActivity activity;

    DialogDismissListener(ReportActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
