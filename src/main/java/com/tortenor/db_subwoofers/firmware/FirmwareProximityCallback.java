/*
 * Receives each RSSI reading with its threshold, then the device once passed.
 */
package com.tortenor.db_subwoofers.firmware;

import com.tortenor.devicelibrary.Device;

public interface FirmwareProximityCallback {

	void onThresholdReached(Device device);
	void onRssiUpdate(int rssi, int threshold);
}
