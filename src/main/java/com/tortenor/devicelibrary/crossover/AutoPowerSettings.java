/*
 * Mirrors a device's auto-on level, auto-off flag and sleep-mode flag from GATT characteristics
 * and exposes them through LevelControl. Successful reads and failed writes both parse the
 * characteristic's first byte into the cached fields and announce each change as a property
 * change. The setters work in a different order: they announce the new value, update the field and
 * then write without a callback, so a failed write is undone only in onCharacteristicWrite. A
 * sleep-mode notification of 1 tears down the connection.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.LevelControl;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.types.PowerLevel;

import java.util.Arrays;
import java.util.UUID;

public class AutoPowerSettings extends AbstractGattFeature implements LevelControl {

    private PowerLevel autoOnMode;
    private boolean autoOffEnabled;
    private final boolean extendedModes;
    /**
     * Boxed so it stays null until the first sleep-mode read or failed write, so the first
     * sleepMode change reports null as its previous value.
     */
    private Boolean sleepModeEnabled;

    public AutoPowerSettings(DeviceIdentifier identifier, BleCommunicator gattCommunicator, boolean extendedModes) {
        // The first array holds auto-off, and auto-on only when extendedModes is true; sleep mode
        // goes in a separate second array handled by AbstractGattFeature.
        super(identifier, LevelControl.class, gattCommunicator, extendedModes
                ? new UUID[]{GattUuids.characteristicAutoOff, GattUuids.characteristicAutoOn}
                : new UUID[]{GattUuids.characteristicAutoOff}, new UUID[]{GattUuids.characteristicSleepMode});
        this.extendedModes = extendedModes;
    }

    private void onAutoOnChanged(BluetoothGattCharacteristic characteristic) {
        // The first byte, read unsigned (0-255), indexes getLevels(); for example, byte 2 selects
        // the third entry copied from GattUuids.lowPassModes.
        PowerLevel newLevel = getLevels()[characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)];
        reportChange("autoOn", autoOnMode, newLevel);
        this.autoOnMode = newLevel;
    }

    private void onAutoOffChanged(BluetoothGattCharacteristic characteristic) {
        // Only a byte of exactly 1 means enabled; 0, 2 or any other value reads as disabled.
        boolean newState = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1;
        reportChange("autoOff", autoOffEnabled, newState);
        this.autoOffEnabled = newState;
    }

    /**
     * Generic so that PowerLevel and Boolean changes share one helper; callers pass the old field
     * value before overwriting it.
     */
    private <T> void reportChange(String key, T previousValue, T newValue) {
        firePropertyObjectChange(key, previousValue, newValue);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The superclass handles the notification first. Only a sleep-mode value of 1 disconnects,
        // and the device manager is told once disconnect reports any result, whether an error or
        // null.
        super.onCharacteristicChanged(gatt, characteristic);

        if (characteristic.getUuid().equals(GattUuids.characteristicSleepMode)) {
            if (characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) == 1) {
                gattConnection.disconnect(new ConnectionRequest<ConnectionError>() {
                    @Override
                    public void onResult(ConnectionError connectionError) {
                        gattConnection.notifyDeviceManagerDisconnected();
                    }
                });
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Values are parsed only from a successful read.
        UUID uuid = characteristic.getUuid();
        if (status == BluetoothGatt.GATT_SUCCESS && uuid.equals(GattUuids.characteristicAutoOff)) {
            onAutoOffChanged(characteristic);
        } else if (status == BluetoothGatt.GATT_SUCCESS && uuid.equals(GattUuids.characteristicAutoOn)) {
            onAutoOnChanged(characteristic);
        } else if (status == BluetoothGatt.GATT_SUCCESS && uuid.equals(GattUuids.characteristicSleepMode)) {
            int sleepVal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            Boolean previousState = this.sleepModeEnabled;
            this.sleepModeEnabled = sleepVal == 1;
            reportChange("sleepMode", previousState, this.sleepModeEnabled);
        }
        // The superclass receives every read, failed or not and for any UUID, after the local
        // fields have been updated.
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void setAutoOnLevel(PowerLevel mode) {
        // Listeners see the new level before the write is sent; the level's getValue() is written
        // as an unsigned byte at offset 0.
        reportChange("autoOn", autoOnMode, mode);
        this.autoOnMode = mode;
        gattConnection.writeCharacteristicFlags(GattUuids.characteristicAutoOn, this.autoOnMode.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
    }

    @Override
    public void setActive(boolean active) {
        // The change is announced from the old field value, and the field is updated only after
        // the write has been queued.
        reportChange("autoOff", autoOffEnabled, active);
        gattConnection.writeCharacteristicFlags(GattUuids.characteristicAutoOff, active ? 0x01 : 0x00, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
        this.autoOffEnabled = active;
    }

    @Override
    public boolean supports(Class<?> feature) {
        // Returns false for other feature types, while disconnected, or while reads are still
        // outstanding.
        return feature == LevelControl.class && gattConnection.isConnected() && this.hasNoPendingReads();
    }

    @Override
    public PowerLevel[] getLevels() {
        if (extendedModes) {
            // A copy is returned so callers cannot alter GattUuids.lowPassModes; without
            // extendedModes the array is empty.
            return Arrays.copyOf(GattUuids.lowPassModes, GattUuids.lowPassModes.length);
        }
        return new PowerLevel[0];
    }

    @Override
    public PowerLevel getLevel() {
        // Null until a successful auto-on read or a setAutoOnLevel call.
        return autoOnMode;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(GattUuids.characteristicAutoOff)) {
            // Auto-off, auto-on and sleep mode revert from the characteristic value on any
            // non-success status.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Restores the cached flag from the value the characteristic object holds after
                // the failed write, and reports the change.
                onAutoOffChanged(characteristic);
                logger.debug("Failed to set auto off state { characteristicValue: %s }", autoOffEnabled);
            }
        } else if (uuid.equals(GattUuids.characteristicAutoOn)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                onAutoOnChanged(characteristic);
                logger.debug("Failed to set Auto on mode { characteristicValue: %s }", autoOnMode);
            }
        } else if (uuid.equals(GattUuids.characteristicSleepMode)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Failed to set sleep mode status");
                int sleepVal = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Boolean previousState = this.sleepModeEnabled;
                this.sleepModeEnabled = sleepVal == 1;
                reportChange("sleepMode", previousState, this.sleepModeEnabled);
            } else {
                // Logs the cached flag, which this method changes only on failure.
                logger.debug("Sleep mode status successfully set to %s", this.sleepModeEnabled);
            }
        }
    }

    @Override
    public boolean isActive() {
        // False until a successful auto-off read or a setActive call.
        return autoOffEnabled;
    }
}
