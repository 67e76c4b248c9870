/*
 * Collects fixed UUIDs for a device's GATT service and characteristics as shared constants, parsed
 * once when the class loads, plus two fixed arrays of modes and trim connectors. CrossoverChannel
 * compares incoming characteristics against these with UUID.equals, which matches the 128-bit
 * value, so upper- or lower-case hex in the strings makes no difference. It takes six of them for
 * its settings and picks the field to update by matching the characteristic UUID. A malformed
 * string would make UUID.fromString throw during class initialisation, so each constant must keep
 * the 8-4-4-4-12 form.
 */
package com.tortenor.devicelibrary.advertising;

import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.types.PowerLevel;

import java.util.Arrays;
import java.util.UUID;

public final class GattUuids {
    public static final UUID settingsServiceUuid = UUID.fromString("00050000-0000-1000-8000-00805F9B0135");

    public static final UUID deviceNameUuid = UUID.fromString("00002A00-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareRevisionUuid = UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");
    public static final UUID serialNumberUuid = UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

    public static final UUID filterCoefficientsUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34A1");
    public static final UUID LEVEL = UUID.fromString("00000000-0000-1000-8000-00805F9B34E1");
    public static final UUID characteristicSleepMode = UUID.fromString("00000000-0000-1000-8000-00805F9B34F3");

    // RCA Trim
    public static final UUID rcaTrimUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34F0");
    // XLR Trim
    public static final UUID xlrTrimUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");
    public static final UUID factoryResetUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34F6");
    public static final UUID OTA_MAC = UUID.fromString("00000000-0000-1000-8000-00805F9B34FC");

    /**
     * slopeUuid, phaseUuid, the two low-pass UUIDs and the two trim UUIDs above are the six that
     * CrossoverChannel registers and matches in both of its GATT callbacks.
     */
    public static final UUID slopeUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34F1");
    public static final UUID phaseUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34F2");
    public static final UUID lowPassEnabledUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34F9");
    // low pass frequency
    public static final UUID lowPassFrequencyUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34FA");
    public static final UUID OTA_CONTROL = UUID.fromString("00000000-0000-1000-8000-00805F9B34F7");

    public static final UUID characteristicAutoOn = UUID.fromString("00000000-0000-1000-8000-00805F9B34E4");
    public static final UUID RCA_ACTIVE_EQ = UUID.fromString("00000000-0000-1000-8000-00805F9B34E2");
    public static final UUID characteristicAutoOff = UUID.fromString("00000000-0000-1000-8000-00805F9B34E5");
    public static final UUID inputModeUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B34E0");
    public static final UUID XLR_ACTIVE_EQ = UUID.fromString("00000000-0000-1000-8000-00805F9B34E3");

    public static final UUID GAIN_20HZ = UUID.fromString("00000000-0000-1000-8000-00805F9B34C2");
    public static final UUID GAIN_28HZ = UUID.fromString("00000000-0000-1000-8000-00805F9B34C3");
    public static final UUID GAIN_40HZ = UUID.fromString("00000000-0000-1000-8000-00805F9B34C4");
    public static final UUID GAIN_56HZ = UUID.fromString("00000000-0000-1000-8000-00805F9B34C5");
    public static final UUID GAIN_80HZ = UUID.fromString("00000000-0000-1000-8000-00805F9B34C6");

    public static final UUID playingWithUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B3490");
    public static final UUID activeFilterUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B3491");
    public static final UUID filterStatusUuid = UUID.fromString("00000000-0000-1000-8000-00805F9B3492");

    /**
     * The order fixes each mode's index, from 0 for OFF to 3 for HIGH. The array is reached
     * directly rather than through a copy.
     */
    public static final PowerLevel[] lowPassModes = new PowerLevel[]{PowerLevel.OFF, PowerLevel.ON, PowerLevel.LOW, PowerLevel.HIGH};

    public static final UUID characteristicRoomEqEnabled = UUID.fromString("00000000-0000-1000-8000-00805F9B34B0");
    public static final UUID characteristicRoomEqConfigured = UUID.fromString("00000000-0000-1000-8000-00805F9B34B1");
    public static final UUID characteristicMeasurementMode = UUID.fromString("00000000-0000-1000-8000-00805F9B34B2");
    public static final UUID characteristicRoomEqCoefficients = UUID.fromString("00000000-0000-1000-8000-00805F9B34B3");
    public static final UUID characteristicRoomEqGain = UUID.fromString("00000000-0000-1000-8000-00805F9B34B4");
    public static final UUID characteristicRoomEqReset = UUID.fromString("00000000-0000-1000-8000-00805F9B34B5");

    /**
     * RCA comes first and XLR second, the same order as the trim indexes 0 and 1 that
     * CrossoverChannel fires.
     */
    private static final ConnectorType[] trimInputs = new ConnectorType[]{ConnectorType.RCA, ConnectorType.XLR};

    public static ConnectorType[] getTrimInputs() {
        // Returns a fresh copy on each call, so a caller reordering or overwriting the result
        // leaves trimInputs unchanged.
        return Arrays.copyOf(trimInputs, trimInputs.length);
    }
}
