/*
 * Returns the tapped device's details from DiscoveryActivity as RESULT_OK extras and closes the
 * activity.
 */
package com.telribex.nft;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Hashtable;

class DiscoveryItemClickListener implements AdapterView.OnItemClickListener {
    final DiscoveryActivity activity;

    DiscoveryItemClickListener(DiscoveryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adv, View v, int position, long id) {
        // The row's MAC text is the key into deviceInfo; each entry is a Hashtable of Strings
        // under RSSI, NAME, COD, BOND and DEVICE_TYPE, and a MAC missing from deviceInfo throws a
        // NullPointerException on the first lookup.
        String mac = ((TextView)v.findViewById(R.id.device_item_ble_mac)).getText().toString();
        Intent in = new Intent();
        in.putExtra("MAC", mac);
        in.putExtra("RSSI", (String) ((Hashtable) activity.deviceInfo.get(mac)).get("RSSI"));
        in.putExtra("NAME", (String) ((Hashtable) activity.deviceInfo.get(mac)).get("NAME"));
        in.putExtra("COD", (String) ((Hashtable) activity.deviceInfo.get(mac)).get("COD"));
        in.putExtra("BOND", (String) ((Hashtable) activity.deviceInfo.get(mac)).get("BOND"));
        // Only DEVICE_TYPE is passed through getDeviceTypeLabel; the other values are copied as
        // stored.
        in.putExtra("DEVICE_TYPE", activity.getDeviceTypeLabel((String) ((Hashtable) activity.deviceInfo.get(mac)).get("DEVICE_TYPE")));
        activity.setResult(Activity.RESULT_OK, in);
        activity.finish();
    }
};
