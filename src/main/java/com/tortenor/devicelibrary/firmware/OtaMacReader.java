/*
 * Reads the device's OTA MAC characteristic, formats it as colon-separated hex, puts it into the
 * device identifier under "ota_mac" and passes the identifier to the registry. supports becomes
 * true only after that update reached a registry, while the connection is up and the OTA control
 * characteristic exists. A pending prepare is answered with notifyReady after a successful MAC
 * read. enterOtaMode requests the MAC again, writes 1 to the control characteristic and
 * disconnects when that write reports back.
 */
package com.tortenor.devicelibrary.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

/**
 * OtaMacReader.class - Retrieves the mac of the device to enable OTA updates
 * Calls notifyReady once the mac address has been read if a prepare is pending
 */
public class OtaMacReader extends AbstractGattFeature implements OtaFeature {

    /**
     * Set only when the identifier update reached a registry, and never cleared in this class.
     */
    private boolean macReceived;

    public OtaMacReader(DeviceIdentifier identifier,
                        BleCommunicator bleCommunicator) {
        super(identifier, OtaFeature.class, bleCommunicator,
                new UUID[]{GattUuids.OTA_MAC});
    }

    private String formatMac(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two upper-case hex digits with colons between them; for example,
            // bytes 0x0A and 0xFF give "0A:FF".
            builder.append(String.format("%02X%s", bytes[i], (i < bytes.length - 1) ? ":" : ""));
        }
        return builder.toString();
    }

    @Override
    public void enterOtaMode() {
        // The MAC read is requested before the control write.
        gattConnection.readCharacteristics(this, GattUuids.OTA_MAC);

        int characteristicValue = 1;
        int writeType = 0x11;

        gattConnection.writeCharacteristicFlags(GattUuids.OTA_CONTROL, characteristicValue, writeType, 0, new ConnectionRequest<Integer>() {
            @Override
            public void onResult(Integer status) {
                logger.info("%s Operation return for enter OTA command. { status: 0x%x }", getClass().getSimpleName(), status);
                // The connection is closed whatever status the write reports.
                gattConnection.disconnect(null);
            }
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(GattUuids.OTA_MAC)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] value = characteristic.getValue();
                // The formatted MAC is put into the identifier returned by getDeviceType, and that
                // identifier is then handed to the registry.
                DeviceIdentifier identifier =  getDeviceType();
                identifier.putValue("ota_mac", formatMac(value));

                Device registry = getRegistry();
                if (registry != null) {
                    registry.onIdentifierUpdated(this, identifier);
                    macReceived = true;
                }

                // If prepare was called. Cleared first, as the base class does, so the read that
                // enterOtaMode repeats does not raise ready (and enter OTA mode) again.
                if (preparePending) {
                    preparePending = false;
                    notifyReady(OtaFeature.class);
                }
            } else {
                logger.error("%s error reading OTA mac from device", getClass().getSimpleName());
            }
        }
    }

    @Override
    public boolean supports(Class<?> clazz) {
        // Ignores its argument. The MAC must have been read and reported to a registry before this
        // can be true.
        boolean initialReadsDone = gattConnection.isConnected() && gattConnection.hasCharacteristic(GattUuids.OTA_CONTROL) && macReceived;
        return initialReadsDone;

    }
}
