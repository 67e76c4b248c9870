/*
 * Turns notifications for one characteristic on or off as a queued operation. execute writes the
 * standard Client Characteristic Configuration descriptor (UUID 0x2902) with the enable or disable
 * value, then sets the matching local notification state on the GATT connection. It runs with
 * priority 0 and a 16000 ms timeout instead of the defaults of 1 and 12000 ms.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.shared.core.callback.ConnectionRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.Locale;
import java.util.UUID;

public class NotificationOperation extends Operation {
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final BluetoothGattCharacteristic characteristic;
    private final boolean enable;

    public NotificationOperation(BluetoothGattCharacteristic characteristic, boolean enable, ConnectionRequest<Integer> callBack) {
        // Priority 0 is below the default 1, so any default-priority operation waiting in the
        // queue when the next one is picked goes ahead of this one.
        super(callBack, 0);
        this.characteristic = characteristic;
        this.enable = enable;
        setTimeout(16000);
    }

    @Override
    public boolean execute(BluetoothGatt gatt) {
        this.executionCount++;
        BluetoothGattDescriptor clientConfig = this.characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        // Without the descriptor there is nothing to write; returning false makes the queue report
        // 250.
        if (clientConfig == null || gatt == null) {
            this.logger.error("%s Unable to write descriptor (%s) to gatt (%s)", getClass().getSimpleName(), clientConfig, gatt);
            return false;
        }
        this.logger.debug("%s writing descriptor %s", getClass().getSimpleName(), clientConfig.getUuid());
        clientConfig.setValue(this.enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(clientConfig)) {
            this.logger.error("%s Unable to start writing descriptor %s", getClass().getSimpleName(), clientConfig.getUuid());
            return false;
        }
        this.logger.debug("%s setting notification state for %s to %b", getClass().getSimpleName(), this.characteristic.getUuid(), Boolean.valueOf(this.enable));
        // Returns true only when the descriptor write started and the local notification state was
        // also set.
        if (gatt.setCharacteristicNotification(this.characteristic, this.enable)) {
            return true;
        }
        this.logger.error("%s Unable to start characteristic notification %s to %b ", getClass().getSimpleName(), this.characteristic.getUuid(), Boolean.valueOf(this.enable));
        return false;
    }

    public String toString() {
        return String.format(Locale.ROOT, "NotificationOperation { UUID: %s, ExecutionCount: %d}", this.characteristic.getUuid(), Integer.valueOf(this.executionCount));
    }
}
