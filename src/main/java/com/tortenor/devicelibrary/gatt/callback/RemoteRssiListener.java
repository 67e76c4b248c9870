package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Receives GATT connection state changes together with their GATT status.
 */
public interface RemoteRssiListener {
    void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState);
}
