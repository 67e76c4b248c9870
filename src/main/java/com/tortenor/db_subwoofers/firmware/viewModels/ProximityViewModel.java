/*
 * Tracks how close devices are before firmware is sent, by wrapping each device in a
 * FirmwareProximityChecker. For an ota flow, each legacy device from the DeviceManager gets a
 * checker; otherwise only the given device does. startMonitoring starts the checkers, keeps the
 * device's mac forced on the BLE discoverer and relaxes the RSSI threshold on a timer.
 * onThresholdReached or stopMonitoring undo the timer and the forced address, and checker
 * callbacks pass through to the supplied FirmwareProximityCallback.
 */
package com.tortenor.db_subwoofers.firmware.viewModels;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.tortenor.db_subwoofers.common.utils.DeviceFilter;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.utils.SpanUtils;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.firmware.FirmwareConstants;
import com.tortenor.db_subwoofers.firmware.FirmwareProximityCallback;
import com.tortenor.db_subwoofers.firmware.FirmwareProximityChecker;
import com.tortenor.db_subwoofers.firmware.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Class to manage the state of proximity checking for devices receiving firmware.
 *
 * @see Device
 * @see FirmwareProximityChecker
 */
public class ProximityViewModel extends ObservableViewModel implements FirmwareProximityCallback {

	private final boolean ota;
	/**
	 * Read from the device identifier under "ota_mac" for ota flows and "mac" otherwise; this is
	 * the address forced on the discoverer.
	 */
	private final String mac;
	private final FirmwareProximityCallback listener;
	private final DeviceMetadata metadata;
	private final BLEDiscoverer rssiUpdater;
	/**
	 * Handle of the periodic threshold task; null until startMonitoring runs.
	 */
	protected ScheduledFuture rssiTask;
	private ScheduledExecutorService executor;
	protected Set<FirmwareProximityChecker> firmwares;
	/**
	 * Current threshold handed to the checkers; it starts at the preference value (default "-50")
	 * and the adjustment task lowers it.
	 */
	protected int rssiThreshold;

	/**
	 * Floor at which the adjustment task stops.
	 */
	protected int minimumRssiThreshold;
	/**
	 * Seconds before the first adjustment and between later ones.
	 */
	private int adjustmentInterval;
	private SpannableStringBuilder text;

	public ProximityViewModel(String name,
			Device device,
			FirmwareProximityCallback proximityListener,
			SharedPreferencesHelper prefs,
			ScheduledExecutorService executor,
			DeviceMetadata metadata,
			BLEDiscoverer bleDiscoverer,
			Boolean isOta,
			Set<FirmwareProximityChecker> checkers,
			DeviceManager deviceManager,
			SpannableStringBuilder content) {

		super(name);

		this.rssiThreshold = prefs.getInt("com.tortenor.sub.RSSI_THRESHOLD_PREFERENCE", "-50");

		this.minimumRssiThreshold = prefs.getInt("com.tortenor.sub.MINIMUM_RSSI_THRESHOLD_PREFERENCE", "-90");

		this.adjustmentInterval = prefs.getInt("com.tortenor.sub.RSSI_ADJUSTMENT_INTERVAL_PREFERENCE", "5");
		this.listener = proximityListener;
		this.executor = executor;
		this.ota = isOta;
		this.firmwares = checkers;
		this.metadata = metadata;
		this.rssiUpdater = bleDiscoverer;
		this.text = content;
		// ota must be set before this lookup and before registerDevices, since both branch on it.
		mac = device.getIdentifier().getValue(ota ? "ota_mac" : "mac");

		registerDevices(deviceManager, device);
	}


	public ProximityViewModel(String name,
			Device device,
			FirmwareProximityCallback proximityListener,
			SharedPreferencesHelper prefs,
			ScheduledExecutorService executor,
			DeviceMetadata metadata,
			boolean isOta,
			DeviceManager deviceManager,
			BLEDiscoverer bleDiscoverer,
			Context context) {

		// Builds a new HashSet of checkers, so the summary order is not fixed, and chooses the
		// text by isOta.
		this(name, device, proximityListener, prefs, executor, metadata, bleDiscoverer,
				Boolean.valueOf(isOta),
				new HashSet<FirmwareProximityChecker>(),
				deviceManager,
				new SpannableStringBuilder(isOta ? context.getString(AppResources.Strings.FMW_005_01) : context.getString(AppResources.Strings.FMW_004_02)));
	}


	private void registerDevices(DeviceManager manager, Device device) {

		if (ota) {
			boldLastParagraph();

			for (Device legacy : manager.getDevices()) {
				if (DeviceFilter.isLegacyDevice(legacy)) {
					firmwares.add(new FirmwareProximityChecker(legacy, metadata, rssiThreshold, this));
				}
			}
		} else {
			firmwares.add(new FirmwareProximityChecker(device, metadata, rssiThreshold, this));
		}
	}


	/**
	 * Bolds from the last blank line to the end of the text; the text must contain "\n\n".
	 */
	private void boldLastParagraph() {

		int start = getText().toString().lastIndexOf("\n\n");
		int end = getText().toString().length();
		SpanUtils.boldRange(text, start, end);
	}


	/**
	 * Example with the defaults -50, floor -90 and interval 5: every 5 seconds the threshold drops
	 * by 5 (-55, -60, ..., reaching -90 after 40 seconds), and the run at 45 seconds cancels the
	 * task. Each change goes to every checker. A floor that is not a step of 5 away can be passed
	 * by up to 4; a floor of -88 ends at -90.
	 */
	private void scheduleRssiAdjustment() {

		rssiTask = executor.scheduleAtFixedRate(
				new Runnable() {

					@Override
					public void run() {

						// Relax the threshold step by step until the minimum is reached
						if (rssiThreshold > minimumRssiThreshold) {

							rssiThreshold -= 5;

							for (FirmwareProximityChecker firmware : firmwares) {
								firmware.setRssiThreshold(rssiThreshold);
							}

							Timber.d("Firmware RSSI threshold adjusted to %d", rssiThreshold);

						} else {
							rssiTask.cancel(true);
						}
					}
				},
				adjustmentInterval,
				adjustmentInterval,
				TimeUnit.SECONDS);
	}


	private void cancelRssiAdjustment() {

		// Does nothing before the task is scheduled or after it has been cancelled.
		if (rssiTask != null && !rssiTask.isCancelled()) {
			rssiTask.cancel(true);
		}
	}


	public SpannableStringBuilder getText() {

		return text;
	}


	@Override
	public void onRssiUpdate(int rssi, int threshold) {

		listener.onRssiUpdate(rssi, threshold);
	}


	/**
	 * Reaching the threshold ends the forced scan address and the relaxing timer before the
	 * listener is told.
	 */
	@Override
	public void onThresholdReached(Device device) {

		if (rssiUpdater != null) {
			rssiUpdater.removeForcedAddress(mac);
		}

		cancelRssiAdjustment();

		listener.onThresholdReached(device);
	}


	/**
	 * Returns one marketing name per line, each followed by a newline; an empty set gives an empty
	 * string.
	 */
	public String getSummary() {

		String result;

		StringBuilder builder = new StringBuilder();

		for (FirmwareProximityChecker firmware : firmwares) {

			builder.append(firmware.getMarketingName());
			builder.append('\n');
		}

		result = builder.toString();

		return result;
	}


	/**
	 * Registers another Device with which this will check its firmware's proximity.
	 */
	public void addFirmware(Device device) {

		// The new checker gets the threshold as relaxed so far and is not started here;
		// startMonitoring starts only the checkers present when it runs.
		firmwares.add(new FirmwareProximityChecker(device, metadata, rssiThreshold, this));
	}


	/**
	 * Unregisters the given Device from this, which stops that Device from checking this firmware's proximity. If no such Device is registered, this does nothing.
	 */
	public void removeFirmware(Device device) {
		// Only the first checker whose device equals the argument is stopped and removed, and then
		// observers are notified.
		Iterator<FirmwareProximityChecker> firmwareIterator = firmwares.iterator();

		while (firmwareIterator.hasNext()) {
			FirmwareProximityChecker firmware = firmwareIterator.next();
			Device currDevice = firmware.getDevice();

			if (currDevice.equals(device)) {

				firmware.stopListening();
				firmwareIterator.remove();
				callbacks.notifyChange(this, FirmwareConstants.NEAR_RSSI_THRESHOLD);
				break;
			}
		}

	}


	public boolean isOta() {

		return ota;
	}


	/**
	 * True if there are any devices registered for proximity checking.
	 *
	 * @return True if registered Devices is not empty
	 */
	public boolean hasFirmware() {

		return !firmwares.isEmpty();
	}


	/**
	 * Setup continuous RSSI reading for all Firmwares registered.
	 */
	public void startMonitoring() {

		// Starts the timer first, then the checkers, then forces the mac so the discoverer keeps
		// reporting it.
		scheduleRssiAdjustment();

		for (FirmwareProximityChecker firmware : firmwares) {
			firmware.startListening();
		}

		if (rssiUpdater != null) {
			rssiUpdater.addForcedAddress(mac);

		} else {
			Timber.e("FirmwareProximityViewModel unable to ensure continuous RSSI updates");
		}
	}


	/**
	 * Stop continuous RSSI reading for all Firmwares registered.
	 */
	public void stopMonitoring() {

		cancelRssiAdjustment();

		for (FirmwareProximityChecker firmware : firmwares) {
			firmware.stopListening();

		}

		if (rssiUpdater != null) {
			rssiUpdater.removeForcedAddress(mac);
		}

	}

}
