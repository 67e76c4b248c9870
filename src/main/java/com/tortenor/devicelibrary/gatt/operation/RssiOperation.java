/*
 * Asks the connection for the remote device's signal strength as a queued operation. execute
 * reports only whether the request started; completion reaches the queue separately.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;

import com.shared.core.callback.ConnectionRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.Locale;

public class RssiOperation extends Operation {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public RssiOperation(ConnectionRequest<Integer> callBack) {
        super(callBack);
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        this.executionCount++;
        this.logger.debug("Reading device RSSI");
        if (gatt != null) {
            // A false here, or a null gatt, leads the queue to report 250 after one retry.
            boolean success = gatt.readRemoteRssi();
            if (!success) {
                this.logger.error("Gatt read RSSI request failed to start");
            }
            return success;
        }
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "RSSI { ExecutionCount: %d}", Integer.valueOf(this.executionCount));
    }
}
