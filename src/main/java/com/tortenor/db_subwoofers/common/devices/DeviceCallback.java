package com.tortenor.db_subwoofers.common.devices;

import android.os.Bundle;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;

/**
 * Callback relating to services on a {@link Device}.
 */
public interface DeviceCallback {

	/**
	 *  Provides the {@link DeviceIdentifier} corresponding to the device to be restored.
	 */
	DeviceIdentifier restoreDevice(Bundle savedInstanceState);

	/**
	 * Resolves an identifier, such as one from restoreDevice, to its Device.
	 */
	Device findDevice(DeviceIdentifier identifier);

	void onConnected();

	void onDisconnected();
}
