package com.tortenor.devicelibrary.implementation;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.ble.BleDeviceGattCallback;
import com.tortenor.devicelibrary.gatt.operation.GattQueue;
import com.tortenor.devicelibrary.discovery.BLEDiscovery;

/**
 * BleCommunicator that runs its operations through a GattQueue and also reacts to connection
 * state changes.
 */
public class DbxGattImplementation extends BleCommunicator {

    private static final int DEFAULT_NUM_RETRY = 5;

    public DbxGattImplementation(Context context, BluetoothDevice device, BleDeviceGattCallback connectionCallback,
                                 BLEDiscovery discovery, Handler workerHandler) {
        super(context, device, connectionCallback, discovery, workerHandler, new GattQueue.GattQueueFactory());
    }

    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChanged(gatt, status, newState);

        // Unpairs only on a disconnect while the inherited connectRetryCount is exactly
        // DEFAULT_NUM_RETRY (5). Any other count leaves the pairing alone.
        if ((newState == BluetoothProfile.STATE_DISCONNECTED) && (connectRetryCount == DEFAULT_NUM_RETRY) ) {
            unpair();
        }
    }
}
