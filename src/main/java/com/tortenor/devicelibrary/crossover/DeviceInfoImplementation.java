/*
 * Builds a device's identity from its advertisement bytes at construction, then keeps the name
 * current from later advertisements and from the device-name characteristic, announcing each
 * replacement as a "name" property change. OTA and normal devices are parsed differently: the name
 * comes from different helpers, the model byte sits at a different offset, and OTA devices get no
 * serial number. No GATT connection is needed, and supports answers true for any feature.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.DbxHelper;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.discovery.ScanRecordListener;
import com.tortenor.devicelibrary.discovery.DeviceParser;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Locale;

/**
 * Implementation of {@link DeviceIdentity}. Doesn't require a {@code BleCommunicator} with this
 * implementation.
 */
public class DeviceInfoImplementation extends AbstractGattFeature implements ScanRecordListener, DeviceIdentity {

	private final String model;
	private String serialNumber;
	private String name;
	/**
	 * Copy of the last advertisement, kept so onScanRecord can tell whether bytes 20 to 40
	 * changed.
	 */
	private byte[] rawData;

	public DeviceInfoImplementation(DeviceIdentifier ident, byte[] scanRecord) {
		this(ident, scanRecord, false);
	}

	public DeviceInfoImplementation(DeviceIdentifier ident, byte[] scanRecord, boolean isOTADevice) {
		super(ident, DeviceIdentity.class);
		rawData = scanRecord.clone();

		int offset;

		// OTA devices get priority 1000, a name parsed by DeviceParser, and the model byte at
		// offset 22 instead of 7.
		if (isOTADevice) {
			setPriority(1000, DeviceIdentity.class);
			try {
				name = DeviceParser.readString(scanRecord, 5, 13);
			} catch (UnsupportedEncodingException e) {
				logger.error("DBxInfoImplementation Unable to get name for OTA device { %s}", e.getMessage());
			}
			offset = 22;
		} else {
			name = DbxHelper.extractLocalName(scanRecord);
			offset = 7;
		}

		// The model is the signed decimal value of one byte, so 0x80 gives "-128".
		model = String.valueOf(scanRecord[offset]);

		// Bytes 12 to 15 are read as an unsigned big-endian number and zero-padded to at least
		// seven digits: 00 00 30 39 gives 12345 and "0012345". Records of 15 bytes or fewer, and
		// all OTA records, leave serialNumber null.
		if (scanRecord.length > 15) {
			byte[] serialNumberBytes = Arrays.copyOfRange(scanRecord, 12, 16);
			BigInteger bigInteger = new BigInteger(1, serialNumberBytes);
			serialNumber = isOTADevice ? null : String.format(Locale.getDefault(), "%07d", bigInteger);
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		// Reads replace the name whatever their status, unlike writes, which must succeed.
		if (characteristic.getUuid()
				.equals(GattUuids.deviceNameUuid)) {
			updateName(characteristic);
		}
	}

	@Override
	public void onScanRecord(byte[] scanRecord) {
		// Only an instance at priority 200 reacts, so one raised to 1000 by the OTA constructor
		// ignores advertisements. The name is re-extracted and announced only when bytes 20 to 40
		// differ from the stored record's; both records must be at least 20 bytes long, and a
		// shorter tail is zero-padded by copyOfRange.
		if (getPriority(DeviceIdentity.class) == 200) {
			byte[] oldCheckBytes = Arrays.copyOfRange(rawData, 20, 41);
			byte[] newCheckBytes = Arrays.copyOfRange(scanRecord, 20, 41);
			rawData = scanRecord.clone();
			if (!Arrays.equals(oldCheckBytes, newCheckBytes)) {
				String oldName = name;
				name = DbxHelper.extractLocalName(scanRecord);
				firePropertyObjectChange("name", oldName, name);
			}
		}
	}

	@Override
	public boolean supports(Class<?> feature) {
		return true;
	}

	@Override
	public String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic.getUuid()
				.equals(GattUuids.deviceNameUuid) && status == BluetoothGatt.GATT_SUCCESS) {
			updateName(characteristic);
		}
	}

	private void updateName(BluetoothGattCharacteristic characteristic) {
		String oldName = name;
		name = characteristic.getStringValue(0);
		logger.debug("Device name changed from: %s to: %s", oldName, name);
		firePropertyObjectChange("name", oldName, name);
	}

	@Override
	public String getModelName() {
		return model;
	}
}
