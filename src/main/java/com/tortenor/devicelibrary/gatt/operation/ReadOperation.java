/*
 * Reads one characteristic as a queued operation. execute only starts the read and reports whether
 * it started; the queue then waits for onOperationComplete, or for its timeout to report 249.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.shared.core.callback.ConnectionRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.Locale;

public class ReadOperation extends Operation {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BluetoothGattCharacteristic characteristic;

    public ReadOperation(BluetoothGattCharacteristic characteristic, ConnectionRequest<Integer> callBack) {
        super(callBack);
        this.characteristic = characteristic;
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        // The count is raised before any check, so a failed start still counts towards the two-run
        // retry limit.
        this.executionCount++;
        this.logger.debug("Reading characteristic %s", this.characteristic.getUuid());
        if (gatt != null) {
            boolean success = gatt.readCharacteristic(this.characteristic);
            if (!success) {
                this.logger.error("Gatt read operation failed to start");
            }
            return success;
        }
        // A null gatt is reported to the queue as a failed start, which leads to 250.
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "ReadOperation { UUID: %s, executionCount: %d}", this.characteristic.getUuid(), Integer.valueOf(this.executionCount));
    }
}
