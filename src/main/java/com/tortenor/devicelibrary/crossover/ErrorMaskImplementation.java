/*
 * Exposes the error-mask byte found at index 9 of the device's advertisements, parsing it at
 * construction and on each later record.
 */
package com.tortenor.devicelibrary.crossover;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.components.LevelSource;
import com.tortenor.devicelibrary.discovery.ScanRecordListener;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

public final class ErrorMaskImplementation extends AbstractGattFeature implements ScanRecordListener, LevelSource {

	private byte errorMask;

	public ErrorMaskImplementation(DeviceIdentifier ident, byte[] scanRecord) {
		super(ident, LevelSource.class);
		onScanRecord(scanRecord);
	}

	@Override
	public byte getErrorMask() {
		return errorMask;
	}

	@Override
	public void onScanRecord(byte[] scanRecord) {
		// A change is fired only when the byte differs; since the mask starts at 0, a first record
		// with 0 fires nothing, and null or short records keep the old mask.
		if (scanRecord != null && scanRecord.length > 9 && errorMask != scanRecord[9]) {
			Byte oldMask = errorMask;
			errorMask = scanRecord[9];
			firePropertyObjectChange("errorMask", oldMask, errorMask);
		}
	}

	@Override
	public boolean supports(Class<?> feature) {
		return true;
	}
}
