package com.telribex.nft;

import android.content.Intent;
import android.view.View;

/**
 * Connected: closes the scale link. Disconnected: opens the device scan to pick a scale
 * (request 30).
 */
class ConnectClickListener implements View.OnClickListener {
    final MainActivity activity;

    ConnectClickListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // connected decides the button's role, matching the label set when the link opens.
        if (activity.connected) {
            activity.disconnect();
        } else {
            Intent intent = new Intent(activity, DiscoveryActivity.class);
            // The chosen device comes back in onActivityResult under request code 30.
            activity.startActivityForResult(intent, 30);
        }
    }
}
