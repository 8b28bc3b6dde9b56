package com.telribex.nft;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Hashtable;

/**
 * Stores each device discovery finds in deviceInfo under its MAC and refreshes the list.
 */
class DeviceFoundReceiver extends BroadcastReceiver {
    // The codes DiscoveryActivity.getDeviceTypeLabel reads for getType()'s unknown, classic
    // (BR/EDR), LE and dual-mode types.
    private static final int[] TYPE_CODES = {0, 8, 9, 16};

    final DiscoveryActivity activity;

    DeviceFoundReceiver(DiscoveryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Short.MIN_VALUE stands for a missing RSSI extra and is stored as text like any other
            // value.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            String name = device.getName();
            BluetoothClass deviceClass = device.getBluetoothClass();

            // Hashtable takes no null values, so a missing name or class is stored as "".
            Hashtable info = new Hashtable();
            info.put("NAME", name == null ? "" : name);
            info.put("MAC", device.getAddress());
            info.put("COD", deviceClass == null ? "" : deviceClass.toString());
            info.put("RSSI", String.valueOf(rssi));
            // getType() (0 to 3) picks a code from TYPE_CODES; for example LE (2) is stored as
            // "9".
            info.put("DEVICE_TYPE", String.valueOf(TYPE_CODES[device.getType()]));
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                info.put("BOND", activity.getString(R.string.bluetooth_bond_bonded));
            } else {
                info.put("BOND", activity.getString(R.string.bluetooth_bond_nothing));
            }
            // Keyed by MAC, so a device found again replaces its entry with fresh RSSI and bond
            // state.
            activity.deviceInfo.put(device.getAddress(), info);
            activity.updateDeviceList();
        }
    }
}
