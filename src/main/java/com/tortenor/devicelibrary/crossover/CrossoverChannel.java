/*
 * Keeps a local copy of six DSP settings: slope, RCA and XLR trim, phase, and low-pass enabled and
 * frequency. Each is bound to one characteristic listed in the superclass constructor call. Each
 * setter first validates where a range applies, then updates its field, fires a change event and
 * writes the value through gattConnection, so listeners see the change before the device confirms
 * it. onCharacteristicRead overwrites fields from device reads, and onCharacteristicWrite puts a
 * field back from the characteristic when a write fails. Trim events are indexed 0 for RCA and 1
 * for XLR, and the trim bounds depend on the flag given at construction.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.DspSettings;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.types.ConnectorType;

import java.util.UUID;

import static com.tortenor.devicelibrary.advertising.GattUuids.lowPassEnabledUuid;
import static com.tortenor.devicelibrary.advertising.GattUuids.lowPassFrequencyUuid;
import static com.tortenor.devicelibrary.advertising.GattUuids.phaseUuid;
import static com.tortenor.devicelibrary.advertising.GattUuids.rcaTrimUuid;
import static com.tortenor.devicelibrary.advertising.GattUuids.slopeUuid;
import static com.tortenor.devicelibrary.advertising.GattUuids.xlrTrimUuid;

/**
 * DSP settings over six GATT characteristics.
 */
public class CrossoverChannel extends AbstractGattFeature implements DspSettings {
    /**
     * This is the value written for enabled. Reads count any nonzero first byte as enabled, so
     * only 0 means off.
     */
    private static final byte LOW_PASS_ENABLED = 1;
    /**
     * Trims are signed bytes taken straight from the first byte of the value, so 0xF6 reads as
     * -10.
     */
    private byte rcaTrim;
    private byte xlrTrim;
    private int slope;
    private int phase;
    private boolean lowPassEnabled;
    /**
     * Holds whatever was last set or read: setLowPassFrequency keeps set values within 25 to 150,
     * but a device read can store anything from 0 to 255.
     */
    private int lowPassFrequency;
    /**
     * Read only by getMinTrim and getMaxTrim, and fixed for the object's lifetime.
     */
    private final boolean symmetricTrimRange;

    public CrossoverChannel(DeviceIdentifier deviceIdentifier, BleCommunicator bleCommunicator, boolean symmetricTrimRange) {
        // These are the same six characteristics that onCharacteristicRead and
        // onCharacteristicWrite match on.
        super(deviceIdentifier, DspSettings.class, bleCommunicator, new UUID[]{
                slopeUuid,
                rcaTrimUuid,
                xlrTrimUuid,
                phaseUuid,
                lowPassEnabledUuid,
                lowPassFrequencyUuid
        });
        this.symmetricTrimRange = symmetricTrimRange;
    }

    /**
     * Linear scan used to check setPhase and setSlope arguments against the supported lists.
     */
    private boolean contains(int[] array, int i) {
        for (int item : array) {
            if (item == i) return true;
        }
        return false;
    }

    @Override
    public byte getMinTrim(ConnectorType connectorType) {
        // Fixed per connector: -10 with symmetricTrimRange, -30 without. Any other connector gets 0.
        if (connectorType == ConnectorType.RCA || connectorType == ConnectorType.XLR) {
            return symmetricTrimRange ? (byte) -10 : (byte) -30;
        }
        return 0;
    }

    @Override
    public void setTrim(byte trim, ConnectorType connectorType) {
        if (connectorType == ConnectorType.RCA) {
            byte oldTrim = rcaTrim;
            rcaTrim = trim;
            // Index 0 for RCA and 1 for XLR must match the indexes used in both GATT callbacks, so
            // listeners see one slot per connector.
            fireIndexedChange("trim", 0, oldTrim, rcaTrim);
            gattConnection.writeByte(rcaTrimUuid, trim, null);
        } else if (connectorType == ConnectorType.XLR) {
            byte oldTrim = xlrTrim;
            xlrTrim = trim;
            fireIndexedChange("trim", 1, oldTrim, xlrTrim);
            gattConnection.writeByte(xlrTrimUuid, trim, null);
        } else {
            // Any other connector changes neither field and sends nothing to the device.
            logger.error("Invalid input specified when setting trim");
        }
    }

    @Override
    public void setLowPassFrequency(int lowPassFrequency) {
        // Accepts 25 to 150 inclusive, the same bounds as getMinLowPassFrequency and getMaxLowPassFrequency. Out-of-range
        // values are logged and change neither the state nor the device.
        if (lowPassFrequency < 25 || lowPassFrequency > 150) {
            logger.error("Attempted to set low pass filter frequency to an unsupported value of %d", lowPassFrequency);
            return;
        }
        int oldFrequency = this.lowPassFrequency;
        this.lowPassFrequency = lowPassFrequency;
        firePropertyChange("lowPassFilterFrequency", oldFrequency, this.lowPassFrequency);
        // Sent as one unsigned byte, which holds the whole accepted range because 150 is below
        // 256.
        gattConnection.writeCharacteristicFlags(lowPassFrequencyUuid, lowPassFrequency, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID characteristicUuid = characteristic.getUuid();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristicUuid.equals(slopeUuid)) {
                int oldSlope = slope;
                slope = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                firePropertyChange("slope", oldSlope, slope);
            } else if (characteristicUuid.equals(rcaTrimUuid)) {
                byte oldTrim = rcaTrim;
                rcaTrim = characteristic.getValue()[0];
                fireIndexedChange("trim", 0, oldTrim, rcaTrim);
            } else if (characteristicUuid.equals(xlrTrimUuid)) {
                byte oldTrim = xlrTrim;
                xlrTrim = characteristic.getValue()[0];
                fireIndexedChange("trim", 1, oldTrim, xlrTrim);
            } else if (characteristicUuid.equals(phaseUuid)) {
                int oldPhase = phase;
                // FORMAT_UINT16 reads two bytes little-endian, so 0E 01 gives 270.
                phase = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                firePropertyChange("phase", oldPhase, phase);
            } else if (characteristicUuid.equals(lowPassEnabledUuid)) {
                boolean oldLowPassEnabled = lowPassEnabled;
                lowPassEnabled = characteristic.getValue()[0] != 0;
                firePropertyBooleanChange("lowPassFilterEnabled", oldLowPassEnabled, lowPassEnabled);
            } else if (characteristicUuid.equals(lowPassFrequencyUuid)) {
                int oldLowPassFrequency = lowPassFrequency;
                lowPassFrequency = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                firePropertyChange("lowPassFilterFrequency", oldLowPassFrequency, lowPassFrequency);
            }
        }
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void setLowPassEnabled(boolean enabled) {
        // Any boolean is a valid state, so the field update, the event and the write always
        // happen, in that order.
        boolean oldEnabled = lowPassEnabled;
        lowPassEnabled = enabled;
        firePropertyBooleanChange("lowPassFilterEnabled", oldEnabled, lowPassEnabled);
        gattConnection.writeCharacteristicFlags(lowPassEnabledUuid, enabled ? LOW_PASS_ENABLED : 0, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
    }

    @Override
    public boolean isLowPassEnabled() {
        return lowPassEnabled;
    }

    @Override
    public byte getMaxTrim(ConnectorType connectorType) {
        if (connectorType == ConnectorType.RCA || connectorType == ConnectorType.XLR) {
            // Fixed per connector: 10 with symmetricTrimRange, 5 without. Any other connector gets 0.
            return symmetricTrimRange ? (byte) 10 : (byte) 5;
        }
        return 0;
    }

    @Override
    public int getLowPassFrequency() {
        return lowPassFrequency;
    }

    @Override
    public void setPhase(int phase) {
        // Only the values from getSupportedPhases are accepted: 0, 90, 180 or 270.
        if (!contains(getSupportedPhases(), phase)) {
            logger.error("Attempted to set phase to an unsupported value of %d", phase);
            return;
        }
        int oldPhase = this.phase;
        this.phase = phase;
        firePropertyChange("phase", oldPhase, phase);
        // Written as two bytes, because 270 exceeds the 255 that one unsigned byte can hold.
        gattConnection.writeCharacteristicFlags(phaseUuid, phase, BluetoothGattCharacteristic.FORMAT_UINT16, 0, null);
    }

    // On a failed write, the local value is restored from the characteristic
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A successful write only logs, since the field already holds the value stored before the
        // write. Unlike onCharacteristicRead, this handler never calls the superclass handler, and
        // writes to any other UUID are ignored.
        UUID characteristicUuid = characteristic.getUuid();
        // Shared by the int and byte branches, with trims widened from byte to int. The
        // low-pass-enabled branch uses its own boolean instead.
        int oldValue;
        if (characteristicUuid.equals(slopeUuid)) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Slope successfully set to %d", slope);
                return;
            }
            logger.error("Failed to set slope - gatt status %d", status);
            oldValue = slope;
            // Reads back with the same UINT8 format that setSlope writes with, so a restored value
            // lines up with the supported slopes.
            slope = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            firePropertyChange("slope", oldValue, slope);
        } else if (characteristicUuid.equals(rcaTrimUuid)) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("RCA Trim successfully set to %d", rcaTrim);
                return;
            }
            logger.error("Failed to set RCA Trim - gatt status %d", status);
            oldValue = rcaTrim;
            // For example, if the characteristic holds F6 after a failed write, rcaTrim becomes
            // -10 and listeners get a trim event for index 0.
            rcaTrim = characteristic.getValue()[0];
            fireIndexedChange("trim", 0, oldValue, rcaTrim);
        } else if (characteristicUuid.equals(xlrTrimUuid)) {
            if(status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("XLR Trim successfully set to %d", xlrTrim);
                return;
            }
            logger.error("Failed to set XLR Trim - gatt status %d", status);
            oldValue = xlrTrim;
            xlrTrim = characteristic.getValue()[0];
            fireIndexedChange("trim", 1, oldValue, xlrTrim);
        } else if (characteristicUuid.equals(phaseUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Phase successfully set to %d", phase);
                return;
            }
            logger.error("Failed to set phase - gatt status %d", status);
            oldValue = phase;
            // Read back as UINT16, the format used by setPhase and onCharacteristicRead.
            phase = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            firePropertyChange("phase", oldValue, phase);
        } else if (characteristicUuid.equals(lowPassEnabledUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Low Pass Filter enabled state successfully set to %s", lowPassEnabled);
                return;
            }
            logger.error("Failed to set Low Pass Filter enabled state - gatt status %d", status);
            boolean oldEnabled = lowPassEnabled;
            lowPassEnabled = characteristic.getValue()[0] != 0;
            firePropertyBooleanChange("lowPassFilterEnabled", oldEnabled, lowPassEnabled);
        } else if (characteristicUuid.equals(lowPassFrequencyUuid)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Low Pass Filter frequency successfully set to %s", lowPassFrequency);
                return;
            }
            logger.error("Failed to set Low Pass Filter frequency - gatt status %d", status);
            oldValue = lowPassFrequency;
            lowPassFrequency = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            firePropertyChange("lowPassFilterFrequency", oldValue, lowPassFrequency);
        }
    }

    @Override
    public byte getTrim(ConnectorType connectorType) {
        // Any other connector is logged and gives 0, as getMinTrim and getMaxTrim also do for it.
        if (connectorType == ConnectorType.RCA) {
            return rcaTrim;
        } else if (connectorType == ConnectorType.XLR) {
            return xlrTrim;
        } else {
            logger.error("Invalid input specified when requesting trim");
            return 0;
        }
    }

    @Override
    public int getSlope() {
        return slope;
    }

    @Override
    public void setSlope(int newSlope) {
        // Only the values from getSupportedSlopes are accepted: 12 or 24.
        if (!contains(getSupportedSlopes(), newSlope)) {
            logger.error("Attempted to set slope to an unsupported value of %d", newSlope);
            return;
        }
        // As in setPhase, the field and the event change before the write result is known.
        int oldSlope = slope;
        slope = newSlope;
        firePropertyChange("slope", oldSlope, slope);
        // One unsigned byte is enough for both 12 and 24.
        gattConnection.writeCharacteristicFlags(slopeUuid, newSlope, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
    }

    @Override
    public int getMaxLowPassFrequency() {
        // Upper bound checked by setLowPassFrequency.
        return 150;
    }

    @Override
    public int[] getSupportedPhases() {
        // A fresh array on every call, so a caller changing it cannot alter what setPhase
        // accepts.
        return new int[]{0, 90, 180, 270};
    }

    @Override
    public int getPhase() {
        return phase;
    }

    @Override
    public int getMinLowPassFrequency() {
        // Lower bound checked by setLowPassFrequency.
        return 25;
    }


    @Override
    public int[] getSupportedSlopes() {
        // A fresh array on every call, so a caller changing it cannot alter what setSlope accepts.
        return new int[]{12, 24};
    }
}
