/*
 * Reports the paired-device count carried in byte 10 of the device's advertisements, parsed at
 * construction and on each later record.
 */
package com.tortenor.devicelibrary.crossover;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.components.IntReader;
import com.tortenor.devicelibrary.discovery.ScanRecordListener;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

public final class PairedDeviceCountImplementation extends AbstractGattFeature implements ScanRecordListener, IntReader {

	private int pairedDeviceCount;

	public PairedDeviceCountImplementation(DeviceIdentifier ident, byte[] scanRecord) {
		super(ident, IntReader.class);
		onScanRecord(scanRecord);
	}

	@Override
	public int getValue() {
		return pairedDeviceCount;
	}

	@Override
	public void onScanRecord(byte[] scanRecord) {
		if (scanRecord != null && scanRecord.length > 10) {
			int oldPairedDeviceCount = pairedDeviceCount;
			// The byte is signed, so 0xFF reads as -1; null or short records keep the previous
			// count.
			pairedDeviceCount = scanRecord[10];
			firePropertyChange("pairedDeviceCount", oldPairedDeviceCount, pairedDeviceCount);
		}
	}

	@Override
	public boolean supports(Class<?> feature) {
		return true;
	}
}
