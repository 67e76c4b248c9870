/*
 * Renames a device by writing a string to its device-name characteristic and turns the write's
 * integer status into a ConnectionError for the caller. It is offered only while connected and
 * when that characteristic exists.
 */
package com.tortenor.devicelibrary.crossover;

import java.io.UnsupportedEncodingException;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.KeyedSettings;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

public class RenameImplementation extends AbstractGattFeature implements KeyedSettings {

	public RenameImplementation(DeviceIdentifier ident, BleCommunicator gattConnection) {
		super(ident, KeyedSettings.class, gattConnection);
	}

	/**
	 * A valid name is non-empty and at most 20 bytes in UTF-8.
	 */
	@Override
	public boolean isValidName(String name) {
		if (name != null && !name.isEmpty()) {
			try {
				// Counted in bytes, not characters: twenty ASCII letters pass, but eleven "é"
				// characters take 22 bytes and fail.
				return name.getBytes("UTF-8").length <= 20;
			} catch (UnsupportedEncodingException e) {
				logger.error("Exception when getting UTF-8 bytes from proposed new name: %s", name);
				return false;
			}
		}
		return false;
	}

	@Override
	public void rename(String name, ConnectionRequest<ConnectionError> callback) {
		if (isValidName(name)) {
			gattConnection.writeCharacteristicString(GattUuids.deviceNameUuid, name, new RenameCallback(callback));
		} else {
			// Invalid names are only logged; the callback is never called.
			logger.error("Proposed name of %s passed to rename implementation was not valid", name);
		}
	}

	@Override
	public boolean supports(Class<?> feature) {
		return gattConnection.isConnected() && gattConnection.hasCharacteristic(GattUuids.deviceNameUuid);
	}

	private static class RenameCallback extends ConnectionRequest<Integer> {

		private final ConnectionRequest<ConnectionError> callback;

		RenameCallback(ConnectionRequest<ConnectionError> callback) {
			this.callback = callback;
		}

		@Override
		public void onResult(Integer result) {
			if (callback != null) {
				// Status 0 is passed on as a null error, meaning success; any other status becomes
				// the error's code. A null callback is skipped.
				final ConnectionError connectionError = result == 0 ? null : new ConnectionError("Rename", result, null);
				callback.onResult(connectionError);
			}
		}
	}
}
