/*
 * Watches a device's RSSI and reports when it rises above a threshold. The constructor looks up
 * the device's CountProvider component. startListening subscribes to its "rssi" property, and each
 * change arrives in propertyChange, which forwards the reading to the callback and then checks it.
 * When a reading exceeds the threshold, listening stops and the callback receives the device.
 */
package com.tortenor.db_subwoofers.firmware;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.CountProvider;

import timber.log.Timber;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FirmwareProximityChecker implements PropertyChangeListener {

	/**
	 * Guards against adding or removing the property listener twice.
	 */
	private boolean rssiListening;
	private int rssiThreshold;
	private final String marketingName;
	protected final CountProvider wirelessInfo;
	private final FirmwareProximityCallback callback;
	private final Device device;

	public FirmwareProximityChecker(Device device, DeviceMetadata deviceMetadata, int rssiThreshold, FirmwareProximityCallback callback) {
		this.rssiThreshold = rssiThreshold;
		this.callback = callback;
		this.device = device;
		// If the device offers no such component, the field stays null and startListening does
		// nothing.
		wirelessInfo = device.getImplementation(CountProvider.class);
		if (wirelessInfo == null) {
			Timber.e("WirelessInfo implementation was null when attempting to prepare for firmware proximity check");
		} else {
			Timber.d("Preparing WirelessInfo for proximity check");
			WirelessInfoListener wirelessInfoListener = new WirelessInfoListener();
			wirelessInfo.registerTypeListener(CountProvider.class, wirelessInfoListener);
		}
		marketingName = deviceMetadata.getDeviceInfo(device).getMarketingName();
	}

	private void checkThreshold(int rssi) {
		// The comparison is strict: with a threshold of 15, a reading of 15 keeps waiting and 16
		// fires. Listening stops before the callback, so no further readings arrive.
		if (rssi > rssiThreshold) {
			Timber.d("Firmware RSSI Threshold reached for device: %s, current RSSI: %d, threshold: %d", device.getIdentifier(), rssi, rssiThreshold);
			stopListening();
			callback.onThresholdReached(device);
		} else {
			Timber.d("Firmware RSSI Threshold not yet reached for device: %s, current RSSI: %d, threshold: %d", device.getIdentifier(), rssi, rssiThreshold);
		}
	}

	public String getMarketingName() {
		return marketingName;
	}

	public void setRssiThreshold(int rssiThreshold) {
		this.rssiThreshold = rssiThreshold;
	}

	public Device getDevice() {
		return device;
	}

	public void startListening() {
		if (!rssiListening && wirelessInfo != null) {
			Timber.d("Adding listeners for RSSI change");
			wirelessInfo.addPropertyListener("rssi", this);
			rssiListening = true;
		}
	}

	public void stopListening() {
		if (rssiListening) {
			Timber.d("Removing listeners for RSSI change");
			wirelessInfo.removePropertyListener("rssi", this);
			rssiListening = false;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		FirmwareProximityChecker that = (FirmwareProximityChecker) o;
		// Equality and hash code depend only on the device, so two checkers for the same device
		// count as duplicates in sets and maps.
		return device.equals(that.device);
	}

	@Override
	public int hashCode() {
		return device.hashCode();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The new value is unboxed as an Integer. onRssiUpdate runs before the threshold check, so
		// the callback also sees the reading that triggers onThresholdReached.
		int rssi = (int) event.getNewValue();
		callback.onRssiUpdate(rssi, rssiThreshold);
		checkThreshold(rssi);
	}

	private static class WirelessInfoListener extends FeatureCallback<CountProvider, Class<CountProvider>> {

		@Override
		public void onComplete(CountProvider interfaceClass, Class<CountProvider> identifier) {
			Timber.d("WirelessInfo prepared, checking proximity for firmware");
		}
	}
}
