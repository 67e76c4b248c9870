package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;

/**
 * Receives the result of a remote RSSI read together with its GATT status.
 */
public interface RemoteRssiListener {
    void onRemoteRssiRead(BluetoothGatt bluetoothGatt, int rssi, int status);
}
