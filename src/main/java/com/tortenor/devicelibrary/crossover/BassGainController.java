/*
 * Mirrors five bass gain bytes, one per crossover frequency, from five GATT characteristics into
 * the gains map, with the frequencyUuids table linking each frequency to its characteristic. Reads
 * fill the map and fire indexed "gain" events. The index is the frequency's position in
 * getCrossoverFrequencies, from 0 for 20 Hz up to 4 for 80 Hz. setGain changes the map and fires
 * the event first, then writes. A failure reported either to the write callback or to
 * onCharacteristicWrite puts a value back. A frequency can only be set after its characteristic
 * has been read once.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.CrossoverControl;
import com.tortenor.devicelibrary.types.CrossoverFrequency;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Controller for bass gain at the crossover frequencies 20, 28, 40, 56 and 80 Hz,
 * each held in its own characteristic.
 */
public class BassGainController extends AbstractGattFeature implements CrossoverControl {

    /**
     * A frequency appears only after its first successful read. Until then getGain returns 0
     * and setGain refuses it.
     */
    private final Map<CrossoverFrequency, Byte> gains = new HashMap<>();
    /**
     * Lookups go both ways: forward to find the write UUID in setGain, and by linear search in
     * frequencyForUuid.
     */
    private final Map<CrossoverFrequency, UUID> frequencyUuids = new HashMap<>();

    public BassGainController(DeviceIdentifier identifier, BleCommunicator bleCommunicator) {
        super(identifier, CrossoverControl.class, bleCommunicator, new UUID[]{
                GattUuids.GAIN_20HZ,
                GattUuids.GAIN_28HZ,
                GattUuids.GAIN_40HZ,
                GattUuids.GAIN_56HZ,
                GattUuids.GAIN_80HZ,
        });

        frequencyUuids.put(CrossoverFrequency.Frequency20HZ, GattUuids.GAIN_20HZ);
        frequencyUuids.put(CrossoverFrequency.Frequency28HZ, GattUuids.GAIN_28HZ);
        frequencyUuids.put(CrossoverFrequency.Frequency40HZ, GattUuids.GAIN_40HZ);
        frequencyUuids.put(CrossoverFrequency.Frequency56HZ, GattUuids.GAIN_56HZ);
        frequencyUuids.put(CrossoverFrequency.Frequency80HZ, GattUuids.GAIN_80HZ);
    }

    private CrossoverFrequency frequencyForUuid(UUID uuid) {
        // Scans all five entries. A UUID not in the table gives null, so the read and write
        // callbacks ignore other characteristics.
        for (Map.Entry<CrossoverFrequency, UUID> entry : frequencyUuids.entrySet()) {
            if (entry.getValue().equals(uuid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private int frequencyIndex(CrossoverFrequency frequency) {
        // Position in the fixed order of getCrossoverFrequencies; for example, Frequency40HZ gives
        // 2. A frequency not listed gives -1.
        return Arrays.asList(getCrossoverFrequencies()).indexOf(frequency);
    }

    // CATEGORY INTERFACE

    @Override
    public byte getGain(CrossoverFrequency frequency) {
        // Checking containsKey first keeps get from unboxing a missing entry.
        if (gains.containsKey(frequency)) {
            return gains.get(frequency);
        } else {
            return 0;
        }
    }

    /**
     * The byte is stored and written as given, with no check against getMinValue or getMaxValue.
     */
    @Override
    public void setGain(final byte value, final CrossoverFrequency frequency) {
        if (gains.containsKey(frequency)) {
            // Captured before the put so that the callback below can put it back.
            final byte previousValue = gains.get(frequency);
            gains.put(frequency, value);
            fireIndexedChange("gain", frequencyIndex(frequency), previousValue, value);
            gattConnection.writeByte(
                    frequencyUuids.get(frequency),
                    value,
                    new ConnectionRequest<Integer>() {
                        @Override
                        public void onResult(Integer status) {
                            // 250 marks a failed write; restore the previous gain
                            if (status == 250) {
                                logger.debug("Failed to set gain for %s", frequency);
                                gains.put(frequency, previousValue);
                                // The event reports the failed value as old and the restored one
                                // as new.
                                fireIndexedChange("gain", frequencyIndex(frequency), value, previousValue);
                            }
                        }
                    }
            );
        } else {
            logger.error("Attempted to set gain for an unsupported frequency");
        }
    }

    @Override
    public CrossoverFrequency[] getCrossoverFrequencies() {
        // This order fixes the event indices, 0 for 20 Hz up to 4 for 80 Hz. A new array is built
        // on each call.
        return new CrossoverFrequency[]{
                CrossoverFrequency.Frequency20HZ,
                CrossoverFrequency.Frequency28HZ,
                CrossoverFrequency.Frequency40HZ,
                CrossoverFrequency.Frequency56HZ,
                CrossoverFrequency.Frequency80HZ,
        };
    }

    /**
     * Together with getMaxValue, this gives callers a range of -10 to 5.
     */
    @Override
    public byte getMinValue() {
        return -10;
    }

    @Override
    public byte getMaxValue() {
        return 5;
    }

    // CHARACTERISTICS

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            CrossoverFrequency frequency = frequencyForUuid(characteristic.getUuid());
            if (frequency != null) {
                // Null on the first successful read of a frequency. That read is what adds the
                // entry and lets setGain accept the frequency.
                Byte previousValue = gains.get(frequency);
                Byte newValue = characteristic.getValue()[0];
                gains.put(frequency, newValue);
                fireIndexedObjectChange("gain", frequencyIndex(frequency), previousValue, newValue);
            }
        }
        // Passed on for every read, whatever its status.
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        CrossoverFrequency frequency = frequencyForUuid(characteristic.getUuid());
        if (frequency != null) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Failed to set gain for %s", frequency);
                Byte previousValue = gains.get(frequency); // the gains map already holds the value whose write failed
                // The byte held in the characteristic object replaces the map entry.
                Byte newValue = characteristic.getValue()[0];
                gains.put(frequency, newValue);
                fireIndexedObjectChange("gain", frequencyIndex(frequency), previousValue, newValue);


            }
        }
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Ignores its argument and reports true once connected with no reads outstanding.
        boolean initialReadsDone = gattConnection.isConnected() && hasNoPendingReads();
        return initialReadsDone;
    }

}
