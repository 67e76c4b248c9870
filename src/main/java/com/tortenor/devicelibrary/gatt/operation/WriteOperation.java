/*
 * Writes a byte array, or a string encoded as UTF-8, to one characteristic as a queued operation.
 * execute loads the bytes into the characteristic and starts the GATT write.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.shared.core.callback.ConnectionRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

public class WriteOperation extends Operation {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BluetoothGattCharacteristic characteristic;
    private final byte[] value;

    public WriteOperation(BluetoothGattCharacteristic characteristic, byte[] value, ConnectionRequest<Integer> callBack) {
        super(callBack);
        this.characteristic = characteristic;
        // The array is copied, so later changes to the caller's array do not alter what is written
        // or retried.
        this.value = Arrays.copyOf(value, value.length);
    }

    public WriteOperation(BluetoothGattCharacteristic characteristic, String value, ConnectionRequest<Integer> callBack) {
        this(characteristic, value.getBytes(Charset.forName("UTF-8")), callBack);
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        this.executionCount++;
        // The value is set again on every run, so a retry writes the same bytes.
        this.characteristic.setValue(this.value);
        if (gatt != null) {
            boolean success = gatt.writeCharacteristic(this.characteristic);
            if (!success) {
                this.logger.error("Gatt write operation failed to start");
            }
            // Reports only that the write started; the result reaches the queue through
            // onOperationComplete, or as 249 on timeout.
            return success;
        }
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "WriteOperation { UUID: %s, byteValue: %s, ExecutionCount: %d}", this.characteristic.getUuid(), Arrays.toString(this.value), Integer.valueOf(this.executionCount));
    }
}
