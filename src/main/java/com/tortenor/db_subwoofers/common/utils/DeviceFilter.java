package com.tortenor.db_subwoofers.common.utils;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.CountProvider;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.LevelSource;
import com.tortenor.devicelibrary.components.PresetMapper;

/**
 * Utility class to filter devices.
 */
public final class DeviceFilter {

	/**
	 * Checks if the given device has all the services required to operate.
	 */
	public static boolean isFullDevice(Device device) {
		// All four services are required. CountProvider is not checked.
		return device.hasImplementation(DeviceIdentity.class)
				&& device.hasImplementation(PresetMapper.class)
				&& device.hasImplementation(LevelSource.class)
				&& device.hasImplementation(DriverInfo.class);
	}

	/**
	 * Checks if the given device falls in the legacy category.
	 */
	public static boolean isLegacyDevice(Device device) {
		// A device cannot be both full and legacy, because full requires PresetMapper and legacy
		// forbids it.
		return device.hasImplementation(DeviceIdentity.class)
				&& device.hasImplementation(CountProvider.class)
				&& device.hasImplementation(DriverInfo.class)
				&& !device.hasImplementation(PresetMapper.class)
				&& !device.hasImplementation(LevelSource.class);
	}
}
