/*
 * Starts a Bluetooth scan on DeviceListActivity and removes the pressed button from the layout, so
 * it can't start a second scan.
 */
package com.telribex.nft;

import android.view.View;

class DiscoverClickListener implements View.OnClickListener {
    final DeviceListActivity activity;

    DiscoverClickListener(DeviceListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startScan();
        v.setVisibility(View.GONE);
    }
}
