/*
 * Reacts to the completion of a write to the factory-reset characteristic: a successful write
 * makes the connection disconnect, and a failed one is only logged. Nothing here issues the write,
 * and writes to any other characteristic are ignored.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.ExtendedDevice;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

public class FactoryResetImplementation extends AbstractGattFeature implements ExtendedDevice {

	public FactoryResetImplementation(DeviceIdentifier ident, BleCommunicator gattConnection) {
		super(ident, ExtendedDevice.class, gattConnection);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		final UUID uuid = characteristic.getUuid();

		if (uuid.equals(GattUuids.factoryResetUuid)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logger.debug("Factory reset successfully written");
				// The disconnect result is only logged: a null error means success, otherwise its
				// code is logged, and no caller is told either way.
				gattConnection.disconnect(new ConnectionRequest<ConnectionError>() {
					@Override
					public void onResult(ConnectionError error) {
						if (error == null) {
							logger.debug("Successfully disconnected after factory reset");
						} else {
							logger.debug("Failed to disconnect after factory reset, error: %d", error.getCode());
						}
					}
				});
			} else {
				logger.error("Failed to write factory reset");
			}
		}
	}
}
