/*
 * Controls a Room EQ feature over GATT: it toggles the enabled flag and measurement mode, writes a
 * fixed-point gain, triggers a reset and uploads coefficient data in headered packets. The toggles
 * update the field and fire a property change before writing. A write result of 250 reverts the
 * toggle in the write callback, and a failed status reverts it again in onCharacteristicWrite from
 * the characteristic's value. A coefficient upload stores its callback, chooses a packet size and
 * sends the packets. When the last write succeeds, it sets coefficientsSent and reads the
 * configured flag, and onCharacteristicRead then completes the upload and clears the flag.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

/**
 * Exposes Room EQ through ToggleControl. The enabled flag, the configured flag (which isConfigured
 * returns) and measurement mode are read into fields and announced as property changes.
 */
public class RoomEq extends AbstractGattFeature implements ToggleControl {

    private boolean roomEqEnabled;
    private boolean roomEqConfigured;
    private boolean measurementModeEnabled;
    /**
     * Set once the final coefficient packet succeeds, so the next successful configured-flag read
     * answers the pending upload instead of being an ordinary refresh.
     */
    private boolean coefficientsSent;
    /**
     * Replaced on every setMeasurementModeEnabled call and never cleared, so both the write result
     * and onCharacteristicWrite reach the most recent caller.
     */
    private ConnectionRequest<ConnectionError> measurementCallback;
    /**
     * Replaced on every sendCoefficients call and read only when the final packet completes and
     * when the configured flag is read back.
     */
    private ConnectionRequest<ConnectionError> roomEqCallback;

    public RoomEq(DeviceIdentifier identifier, BleCommunicator gattCommunicator) {
        super(identifier, ToggleControl.class, gattCommunicator, new UUID[]{GattUuids.characteristicRoomEqEnabled, GattUuids.characteristicRoomEqConfigured, GattUuids.characteristicMeasurementMode});
    }

    /**
     * Splits data into packets of at most packetSize payload bytes, each behind a 3-byte header.
     * Only the final write carries a callback, and sendCoefficients' callback completes only after the
     * configured flag is read back. Empty data sends nothing and never completes the callback.
     */
    private void sendCoefficientPackets(byte[] data, int packetSize) {
        logger.debug("Sending Room EQ coefficients using packet size of %d", packetSize);
        int size = data.length;
        // The division is done in float and rounded up; for example, 200 bytes with a packet size
        // of 83 gives 3 packets carrying 83, 83 and 34 bytes, numbered 0, 1 and 2, with the final
        // flag set only on packet 2.
        int numPackets = (int) Math.ceil((float) size / packetSize);
        for (int packetNumber = 0; packetNumber < numPackets; packetNumber++) {
            final boolean finalPacket = packetNumber == (numPackets - 1);
            int offset = packetNumber * packetSize;
            int length = (size - offset) > packetSize ? packetSize : (size - offset);
            // Header: packet number, final-packet flag, payload length
            byte[] packet = new byte[length + 3];
            // The packet number and length are stored as single bytes, so values above 255 wrap.
            packet[0] = (byte) packetNumber;
            packet[1] = (byte) (finalPacket ? 1 : 0);
            packet[2] = (byte) length;
            System.arraycopy(data, offset, packet, 3, packet.length - 3);
            // Only the final packet gets a callback. A result of 0 marks the upload as sent and
            // reads the configured flag back, while any other result goes straight to
            // roomEqCallback as a ConnectionError with that code. A null roomEqCallback ignores
            // the result.
            gattConnection.writeCharacteristic(GattUuids.characteristicRoomEqCoefficients, packet, finalPacket ? new ConnectionRequest<Integer>() {
                @Override
                public void onResult(Integer result) {
                    if (roomEqCallback != null) {
                        if (result == 0) {
                            coefficientsSent = true;
                            gattConnection.readCharacteristic(GattUuids.characteristicRoomEqConfigured);
                        } else {
                            roomEqCallback.onResult(new ConnectionError("RoomEQ", result, null));
                        }
                    }
                }
            } : null);
        }
    }

    private byte[] encodeGain(float gain) {
        byte[] convertedBytes = new byte[4];
        // Clamps to [-16, 16]; negative gains then get 256 added, giving two's complement in the 8
        // integer bits. For example, -1.5 becomes 254.5, which times 2^24 is 0xFE800000, and 1.0
        // becomes 0x01000000.
        gain = (gain > 16.0f) ? 16.0f : gain;
        gain = (gain < -16.0f) ? -16.0f : gain;
        if (gain < 0) {
            gain += (float) Math.pow(2, 8);
        }

        // Fixed point with 24 fractional bits
        float temp = 1.0f * 0x1000000;
        gain = gain * temp;
        long calculatedTemp = (long) roundToInteger((float) Math.floor(gain));

        // Bytes are packed big-endian from the low 32 bits of the scaled value.
        convertedBytes[3] = (byte) (calculatedTemp & 0xff);
        convertedBytes[2] = (byte) ((calculatedTemp & 0xff00) >> 8);
        convertedBytes[1] = (byte) ((calculatedTemp & 0xff0000) >> 16);
        convertedBytes[0] = (byte) ((calculatedTemp & 0xff000000) >> 24);
        return convertedBytes;
    }

    /**
     * Rounds half away from zero, so 2.5 becomes 3, -2.5 becomes -3 and 0.4 becomes 0. Magnitudes
     * of 2^23 or more have no fractional part in a float and are returned unchanged.
     */
    private float roundToInteger(float input) {
        if (StrictMath.abs(input) < 8388608.0f) {
            return (float) (input >= 0.5f ? StrictMath.floor (input + 0.5f) : input <= -0.5f ? StrictMath.ceil (input - 0.5f) : 0.0F);
        } else {
            return input;
        }
    }

    @Override
    public void setGain(float value, ConnectionRequest<ConnectionError> callback) {
        byte[] gainValue = encodeGain(value);
        // ResultCallback turns the integer write result into success or a ConnectionError for the
        // caller.
        gattConnection.writeCharacteristic(GattUuids.characteristicRoomEqGain, gainValue, new ResultCallback(callback));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            UUID uuid = characteristic.getUuid();
            if (uuid.equals(GattUuids.characteristicRoomEqEnabled)) {
                boolean previousValue = roomEqEnabled;
                roomEqEnabled = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
                firePropertyObjectChange("roomEQEnabled", previousValue, roomEqEnabled);
            } else if (uuid.equals(GattUuids.characteristicRoomEqConfigured)) {
                boolean previousValue = roomEqConfigured;
                roomEqConfigured = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
                firePropertyObjectChange("roomEQConfigured", previousValue, roomEqConfigured);
                // Completes a pending upload: a set flag gives a null (success) result, and a
                // clear flag gives a ConnectionError carrying the status, which in this branch is
                // always GATT_SUCCESS.
                if (coefficientsSent) {
                    roomEqCallback.onResult(roomEqConfigured ? null : new ConnectionError("RoomEQ", status, null));
                    coefficientsSent = false;
                }
            } else if (uuid.equals(GattUuids.characteristicMeasurementMode)) {
                boolean previousValue = measurementModeEnabled;
                measurementModeEnabled = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
                firePropertyObjectChange("measurementModeEnabled", previousValue, measurementModeEnabled);
            }
        }
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        final boolean previous = roomEqEnabled;
        roomEqEnabled = enabled;
        firePropertyObjectChange("roomEQEnabled", previous, roomEqEnabled);
        gattConnection.writeCharacteristicFlags(GattUuids.characteristicRoomEqEnabled, enabled ? 0x01 : 0x00, BluetoothGattCharacteristic.FORMAT_UINT8, 0, new ConnectionRequest<Integer>() {
            @Override
            public void onResult(Integer result) {
                // A result of 250 restores the previous value and announces the reversal. Any
                // other result keeps the optimistic value, and failed statuses are also handled in
                // onCharacteristicWrite.
                if (result == 250) {
                    roomEqEnabled = previous;
                    firePropertyObjectChange("roomEQEnabled", enabled, roomEqEnabled);
                }
            }
        });
    }

    @Override
    public void setMeasurementModeEnabled(final boolean enabled, ConnectionRequest<ConnectionError> callback) {
        final boolean previous = measurementModeEnabled;
        measurementModeEnabled = enabled;
        firePropertyObjectChange("measurementModeEnabled", previous, measurementModeEnabled);
        measurementCallback = callback;
        gattConnection.writeCharacteristicFlags(GattUuids.characteristicMeasurementMode, enabled ? 0x01 : 0x00, BluetoothGattCharacteristic.FORMAT_UINT8, 0, new ConnectionRequest<Integer>() {
            @Override
            public void onResult(Integer result) {
                // A result of 250 reports an error with code 250 to the stored callback before
                // restoring the previous value.
                if (result == 250) {
                    if (measurementCallback != null) {
                        measurementCallback.onResult(new ConnectionError("RoomEQ", 250, null));
                    }
                    measurementModeEnabled = previous;
                    firePropertyObjectChange("measurementModeEnabled", enabled, measurementModeEnabled);
                }
            }
        });
    }

    @Override
    public void sendCoefficients(final byte[] data, ConnectionRequest<ConnectionError> callback) {
        // Stored before any packet is sent, so the final packet's callback can reach it.
        roomEqCallback = callback;

        // From Lollipop, the payload size comes from the connection's MTU request. Older
        // versions use 17-byte payloads, which makes 20-byte writes with the header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Whatever integer the MTU request reports is used unchanged as the payload size, so
            // each write is that many bytes plus the 3 header bytes.
            gattConnection.requestMtu(86, new ConnectionRequest<Integer>() {
                @Override
                public void onResult(Integer packetSize) {
                    sendCoefficientPackets(data, packetSize);
                }
            });
        } else {
            sendCoefficientPackets(data, 17);
        }
    }

    @Override
    public boolean isEnabled() {
        return roomEqEnabled;
    }

    @Override
    public boolean supports(Class<?> feature) {
        // Unlike AutoPowerSettings, ignores the requested feature type and checks only the
        // connection and pending reads.
        return gattConnection.isConnected() && hasNoPendingReads();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(GattUuids.characteristicRoomEqEnabled)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Room EQ enabled state successfully set to %b", roomEqEnabled);
            } else {
                logger.error("Failed to set Room EQ enabled state - gatt status %d", status);
                boolean previousValue = roomEqEnabled;
                // On failure, the flag is reloaded from the characteristic object's value and the
                // change is announced.
                roomEqEnabled = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
                firePropertyObjectChange("roomEQEnabled", previousValue, roomEqEnabled);
            }
        } else if (uuid.equals(GattUuids.characteristicMeasurementMode)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.debug("Measurement mode enabled state successfully set to %b", measurementModeEnabled);
                // A successful write completes the stored callback with null, meaning success.
                if (measurementCallback != null) {
                    measurementCallback.onResult(null);
                }
            } else {
                logger.error("Failed to set Measurement mode enabled state - gatt status %d", status);
                if (measurementCallback != null) {
                    measurementCallback.onResult(new ConnectionError("RoomEQ", status, null));
                }
                boolean previousValue = measurementModeEnabled;
                // The callback gets the error before the cached flag is reloaded from the
                // characteristic's value.
                measurementModeEnabled = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) != 0;
                firePropertyObjectChange("measurementModeEnabled", previousValue, measurementModeEnabled);
            }
        }
    }

    @Override
    public boolean isConfigured() {
        return roomEqConfigured;
    }

    @Override
    public void reset() {
        // The reset is written as 1 with no callback; the cached flags stay as they are until
        // later reads update them.
        gattConnection.writeCharacteristicFlags(GattUuids.characteristicRoomEqReset, 0x01, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);
    }

    /**
     * Maps GATT_SUCCESS to a null result and any other code to a ConnectionError carrying that
     * code; a null callback makes it a no-op.
     */
    private static class ResultCallback extends ConnectionRequest<Integer> {

        private final ConnectionRequest<ConnectionError> callback;

        ResultCallback(ConnectionRequest<ConnectionError> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(Integer result) {
            if (callback != null) {
                if (result == BluetoothGatt.GATT_SUCCESS) {
                    callback.onResult(null);
                } else {
                    callback.onResult(new ConnectionError("RoomEQ", result, null));
                }
            }
        }
    }
}
