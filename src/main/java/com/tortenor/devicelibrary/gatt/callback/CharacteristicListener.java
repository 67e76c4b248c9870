/*
 * Single-method callback that receives a GATT connection and one of its characteristics when a
 * change is reported.
 */
package com.tortenor.devicelibrary.gatt.callback;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicListener {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
}
