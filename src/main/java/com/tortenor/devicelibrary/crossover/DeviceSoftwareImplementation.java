/*
 * Supplies firmware details for a device: the build number parsed from bytes 16 and 17 of each
 * advertisement, and the firmware version string read over GATT from the revision characteristic.
 * The constructor parses the first advertisement itself, so build-number changes are announced
 * from then on. getDriver lazily builds one firmware driver and hands it the handler passed at
 * construction.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.discovery.ScanRecordListener;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.firmware.BootloaderResponseChecker;
import com.tortenor.devicelibrary.firmware.CyacdFile;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Implementation of {@link DriverInfo}. Parses firmware build number from
 * advertising packet, and firmware version from characteristic read.
 */

public final class DeviceSoftwareImplementation extends AbstractGattFeature implements ScanRecordListener, DriverInfo, CharacteristicListener {

	private final Handler handler;
	private String firmwareVersion;
	private int buildNumber;
	private FirmwareDriver driver;

	public DeviceSoftwareImplementation(DeviceIdentifier ident, BleCommunicator gattConnection, byte[] scanRecord, Handler handler) {
		this(ident, gattConnection, scanRecord, false, handler);
	}

	public DeviceSoftwareImplementation(DeviceIdentifier ident, BleCommunicator gattConnection, byte[] scanRecord, boolean missingRevisionUuid, Handler handler) {
		// Without the revision characteristic no read is registered, so getFirmwareVersion stays null.
		super(ident, DriverInfo.class, gattConnection, missingRevisionUuid ? new UUID[0] : new UUID[] {GattUuids.firmwareRevisionUuid});
		this.handler = handler;
		// buildNumber starts at 0, so a first record with a non-zero build already fires a
		// "buildNumber" change during construction.
		onScanRecord(scanRecord);

	}

	@Override
	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		if (characteristic.getUuid().equals(GattUuids.firmwareRevisionUuid)) {
			// Failed reads keep the previous version; the value is stored before the base class
			// sees the read.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				firmwareVersion = characteristic.getStringValue(0);
			}
		}
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void onScanRecord(byte[] scanRecord) {
		int oldBuildNumber = buildNumber;
		if (scanRecord != null && scanRecord.length > 17) {
			// The two bytes are read big-endian as a signed short: 0x01 0x2C gives 300, and 0xFF
			// 0xFF gives -1. Null or short records reset the number to 0.
			byte[] buildNum = Arrays.copyOfRange(scanRecord, 16, 18);
			buildNumber = ByteBuffer.wrap(buildNum)
					.getShort();
		} else {
			buildNumber = 0;
		}
		if (oldBuildNumber != buildNumber) {
			firePropertyChange("buildNumber", oldBuildNumber, buildNumber);
		}
	}

	@Override
	public int getBuildNumber() {
		return buildNumber;
	}

	@Override
	public FirmwareDriver getDriver() {
		// Created on the first call and reused afterwards, with the registry, a new CyacdFile and
		// a new BootloaderResponseChecker.
		if (driver == null) {
			driver = new com.tortenor.devicelibrary.firmware.FirmwareDriver(getRegistry(), new CyacdFile(), new BootloaderResponseChecker(), handler);
		}
		return driver;
	}
}
