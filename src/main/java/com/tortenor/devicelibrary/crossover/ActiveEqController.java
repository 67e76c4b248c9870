/*
 * Keeps a local copy of three device settings (an output level byte and one sound preset each for
 * the RCA and XLR connectors) in step with three GATT characteristics. Reads arriving in
 * onCharacteristicRead fill the fields and fire change events, and the two presets share the
 * indexed property "activeEQ", at index 0 for RCA and 1 for XLR. setPreset updates the field and
 * fires the event before it writes. When a write fails, onCharacteristicWrite replaces the field
 * with the byte held in the characteristic. Presets travel as bytes 1 to 4, one above the enum
 * ordinal.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.DbxHelper;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.PresetMapper;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.types.SoundPreset;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

/**
 * Controller for ActiveEQ functionality: the level and the RCA and XLR presets,
 * each held in its own characteristic.
 */
public class ActiveEqController extends AbstractGattFeature implements PresetMapper {

    /**
     * Raw byte from the level characteristic. It is 0 until the first successful read, and only
     * reads and failed writes change it here.
     */
    private byte level;
    /**
     * Both presets stay null until their characteristic is read, and getPreset returns that null
     * meanwhile.
     */
    private SoundPreset rcaPreset;
    private SoundPreset xlrPreset;
    private final boolean supported;

    public ActiveEqController(DeviceIdentifier identifier,
                              BleCommunicator bleCommunicator,
                              DbxHelper dbxHelper, byte[] payload) {
        super(identifier, PresetMapper.class, bleCommunicator, new UUID[]{
                GattUuids.LEVEL,
                GattUuids.RCA_ACTIVE_EQ,
                GattUuids.XLR_ACTIVE_EQ,
        });
        supported = dbxHelper.isSupportedDevice(payload);
    }

    /**
     * Converts a sound preset value to a byte value that is compatable with the characteristics
     */
    private byte presetToValue(SoundPreset preset) {
        // Characteristic values run one above the ordinal, so the first constant gives 1 and the
        // fourth gives 4. Any constant past the fourth gives 5 or more, which is logged and sent
        // as 4 instead.
        byte value = (byte) (preset.ordinal() + 1);
        if (value < 1 || value > 4) {
            logger.error("Invalid preset of %s specified when setting ActiveEQ default of %s will be used", preset.toString(), (byte) 4);
            value = 4;
        }
        return value;
    }

    /**
     * Converts a byte value received from the characteristic to a relevant
     * sound preset value
     */
    private SoundPreset valueToPreset(byte value) {
        SoundPreset result;
        if (value >= 1 && value <= 4) {
            // Inverse of presetToValue: 1 picks the first constant and 4 the fourth. The value 0,
            // values of 5 and above, and negative bytes all give null, which callers must handle.
            result = SoundPreset.values()[value - 1];
        } else {
            logger.error("%s No preset found for characteristic value [%s]", getClass().getSimpleName(), value);
            result = null;
        }
        return result;
    }


    @Override
    public SoundPreset getPreset(ConnectorType connectorType) {
        // Only RCA and XLR have presets. Any other connector, or null, is logged and gives null.
        if (connectorType == ConnectorType.RCA) {
            return rcaPreset;
        } else if (connectorType == ConnectorType.XLR) {
            return xlrPreset;
        } else {
            logger.error("Invalid input specified when requesting active EQ");
            return null;
        }
    }

    // CHARACTERISTICS

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID id = characteristic.getUuid();

        // A failed read changes nothing here but still reaches the base class below. Only the
        // first byte of the value is used.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte value = characteristic.getValue()[0];
            if (id.equals(GattUuids.LEVEL)) {
                byte previousValue = level;
                level = value;
                firePropertyChange("level", previousValue, level);
            } else if (id.equals(GattUuids.RCA_ACTIVE_EQ) || id.equals(GattUuids.XLR_ACTIVE_EQ)) {
                SoundPreset preset = valueToPreset(value);
                if (preset == null) {
                    // reset to default value of Flat if null, or improper value received
                    preset = SoundPreset.Flat;
                    logger.error("%s Setting value for characteristic (%s) to default value [%s]", getClass().getSimpleName(), id, value);
                    // The device is corrected as well as the field: byte 4 is written back with no
                    // callback, and the event below still fires with the fallback preset.
                    gattConnection.writeByte(id, (byte) 4, null);
                }
                if (id.equals(GattUuids.RCA_ACTIVE_EQ)) {
                    SoundPreset previousValue = this.rcaPreset;
                    rcaPreset = preset;
                    // Index 0 stands for RCA and index 1 for XLR in the shared activeEQ property,
                    // matching setPreset and onCharacteristicWrite.
                    fireIndexedObjectChange("activeEQ", 0, previousValue, this.rcaPreset);
                } else if (id.equals(GattUuids.XLR_ACTIVE_EQ)) {
                    SoundPreset previousValue = this.xlrPreset;
                    this.xlrPreset = preset;
                    fireIndexedObjectChange("activeEQ", 1, previousValue, this.xlrPreset);
                }
            }
        }
        // Called for every read, whatever its status or characteristic.
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void setPreset(SoundPreset soundPreset, ConnectorType connectorType) {

        // The field takes the preset as given, while the device gets the converted byte, which is
        // 4 when the preset was out of range.
        byte value = presetToValue(soundPreset);

        if (connectorType == ConnectorType.RCA) {
            SoundPreset previousValue = rcaPreset;
            // The field and listeners change before the write is sent. onCharacteristicWrite
            // replaces them if the device reports failure.
            rcaPreset = soundPreset;
            fireIndexedObjectChange("activeEQ", 0, previousValue, this.rcaPreset);
            gattConnection.writeByte(GattUuids.RCA_ACTIVE_EQ, value, null);
        } else if (connectorType == ConnectorType.XLR) {
            SoundPreset previousValue = xlrPreset;
            xlrPreset = soundPreset;
            fireIndexedObjectChange("activeEQ", 1, previousValue, this.xlrPreset);
            gattConnection.writeByte(GattUuids.XLR_ACTIVE_EQ, value, null);
        } else {
            logger.error("Invalid input specified when setting active EQ");
        }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        UUID id = characteristic.getUuid();

        if (id.equals(GattUuids.LEVEL)) {
            // On failure the field is replaced with the byte still held in the characteristic
            // object, and the event carries boxed Bytes.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logger.error("Failed to set level - gatt status %d", status);
                Byte previousValue = level;
                level = characteristic.getValue()[0];
                firePropertyObjectChange("level", previousValue, level);
            } else {
                logger.debug("Level successfully set to %d", level);
            }
        } else if (id.equals(GattUuids.RCA_ACTIVE_EQ)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logger.error("Failed to set RCA active EQ - gatt status %d", status);
                SoundPreset previousValue = rcaPreset;
                // valueToPreset gives null here if that byte is outside 1 to 4, so the preset can
                // become unset.
                rcaPreset = valueToPreset(characteristic.getValue()[0]);
                fireIndexedObjectChange("activeEQ", 0, previousValue, this.rcaPreset);
            } else {
                logger.debug("RCA active EQ successfully set to %s", rcaPreset);
            }
        } else if (id.equals(GattUuids.XLR_ACTIVE_EQ)) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logger.error("Failed to set XLR active EQ - gatt status %d", status);
                SoundPreset previousValue = xlrPreset;
                xlrPreset = valueToPreset(characteristic.getValue()[0]);
                fireIndexedObjectChange("activeEQ", 1, previousValue, this.xlrPreset);
            } else {
                logger.debug("XLR active EQ successfully set to %s", xlrPreset);
            }
        }
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // The class argument is ignored. The result is true once connected and once the base class
        // reports no reads outstanding.
        boolean initialReadsDone = gattConnection.isConnected() && hasNoPendingReads();
        return initialReadsDone;
    }

}
