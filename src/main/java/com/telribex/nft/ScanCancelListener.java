/*
 * Cancelling the scan dialog sets the activity's discovering flag, so BluetoothScanTask's wait
 * ends at its next 150 ms poll.
 */
package com.telribex.nft;

import android.content.DialogInterface;

class ScanCancelListener implements DialogInterface.OnCancelListener {
    final BluetoothScanTask task;

    ScanCancelListener(BluetoothScanTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.activity.discovering = true;
    }
};
