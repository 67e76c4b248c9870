/*
 * Writes three integers to one characteristic as a queued GATT operation. execute stores them on
 * the characteristic, then asks the connection to write it and reports whether the write started.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.shared.core.callback.ConnectionRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.Locale;

public class IntWriteOperation extends Operation {
    private final Logger logger;
    private final BluetoothGattCharacteristic characteristic;
    private final int value1;
    private final int value2;
    private final int value3;

    public IntWriteOperation(BluetoothGattCharacteristic characteristic, int value1, int value2, int value3, ConnectionRequest<Integer> callBack) {
        super(callBack);
        this.logger = LoggerFactory.getLogger(getClass());
        this.characteristic = characteristic;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        this.executionCount++;
        // The three values go, in order, to the BluetoothGattCharacteristic setValue overload that
        // takes a value, a format type and an offset. They are stored even when gatt is null.
        this.characteristic.setValue(this.value1, this.value2, this.value3);
        if (gatt != null) {
            boolean result = gatt.writeCharacteristic(this.characteristic);
            if (!result) {
                this.logger.error("Gatt write operation failed to start");
            }
            // false means the write did not start; the queue then completes the operation with 250
            // and may re-run it once before passing 250 to the callback.
            return result;
        }
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "IntWriteOperation { UUID: %s, intValue: %s, ExecutionCount: %d}", this.characteristic.getUuid(), Integer.valueOf(this.value1), Integer.valueOf(this.executionCount));
    }
}
