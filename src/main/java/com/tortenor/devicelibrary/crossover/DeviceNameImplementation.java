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

	private final String macAddress;
	private String serialNumber;

	public DeviceNameImplementation(DeviceIdentifier ident, BleCommunicator communicator, String macAddress) {
		super(ident, IdentityInfo.class, communicator, new UUID[] {GattUuids.serialNumberUuid});
		this.macAddress = macAddress;
	}

	@Override
	public String getMacAddress() {
		// Returns the MAC address given to the constructor, not the value read from the device.
		return macAddress;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic.getUuid().equals(GattUuids.serialNumberUuid)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// The serial number string read from the device becomes the serial number; failed
				// reads keep the previous value.
				serialNumber = characteristic.getStringValue(0);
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
	public String getSerialNumber() {
		return serialNumber;
	}
}
