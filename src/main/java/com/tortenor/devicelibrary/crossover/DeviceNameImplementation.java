package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

/**
 * Implementation of {@link IdentityInfo}.
 */
public class DeviceNameImplementation extends AbstractGattFeature implements IdentityInfo {

	private final String identifier;
	private String name;

	public DeviceNameImplementation(DeviceIdentifier ident, BleCommunicator communicator, String identifier) {
		super(ident, IdentityInfo.class, communicator, new UUID[] {GattUuids.serialNumberUuid});
		this.identifier = identifier;
	}

	@Override
	public String getName() {
		// Returns the identifier given to the constructor, not the value read from the device.
		return identifier;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic.getUuid().equals(GattUuids.serialNumberUuid)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The serial number string read from the device becomes the description; failed
				// reads keep the previous value.
				name = characteristic.getStringValue(0);
				// preparePending is cleared before notifyReady, so readiness is reported once per
				// pending prepare.
				if (preparePending) {
					preparePending = false;
					notifyReady(IdentityInfo.class);
				}
			}
		}
		// Base handling runs for every read, including failed ones and other characteristics.
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	/**
	 * This component is dependent on a {@link BleCommunicator}, so doesn't support this feature until the {@link
	 * BleCommunicator} is connected.
	 */
	@Override
	public boolean supports(Class<?> feature) {
		return feature == IdentityInfo.class && gattConnection.isConnected() && hasNoPendingReads();
	}

	@Override
	public String getDescription() {
		return name;
	}
}
