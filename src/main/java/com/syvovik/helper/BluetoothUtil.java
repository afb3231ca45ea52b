package com.syvovik.helper;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

/**
 * Turns Bluetooth on for the receipt printer when the device has it and it is off.
 */
public class BluetoothUtil {

    public static void startBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on devices without Bluetooth. enable() returns before the radio is
        // on.
        if (adapter != null && !adapter.isEnabled()) {
            Log.d("BluetoothUtil", "enabling Bluetooth");
            adapter.enable();
        }
    }
}
