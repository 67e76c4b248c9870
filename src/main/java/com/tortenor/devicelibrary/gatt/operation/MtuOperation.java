/*
 * Requests a new ATT MTU for the connection as a queued operation, with the requested size capped
 * in the constructor.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.os.Build;

import com.shared.core.callback.ConnectionRequest;

import java.util.Locale;

public class MtuOperation extends Operation {
    private final int mtu;

    public MtuOperation(int mtu, ConnectionRequest<Integer> callback) {
        super(callback);
        // Cap the request at the largest MTU a device may ask for
        if (mtu > 512) {
            mtu = 512;
        }
        this.mtu = mtu;
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        this.executionCount++;
        // requestMtu exists only from API 21. On older systems execute returns false, so the queue
        // tries twice and then reports 250 to the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return gatt.requestMtu(this.mtu);
        }
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "%s {MTU: %d, ExecutionCount: %d}", getClass().getSimpleName(), Integer.valueOf(this.mtu), Integer.valueOf(this.executionCount));
    }
}
