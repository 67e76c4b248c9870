/*
 * Logs analytics events for a firmware update by listening to a firmware driver. Parameters that
 * stay fixed for the update are built once in the constructor and attached to each event.
 * onUpdateStarted starts the stopwatch and logs the start. onFailed and onSucceeded each detach
 * the reporter from the driver and log the outcome, and the success event carries the time elapsed
 * since the stopwatch started.
 */
package com.tortenor.db_subwoofers.firmware;

import android.bluetooth.BluetoothAdapter;

import com.common.lib.errors.ConnectionError;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.Stopwatch;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FirmwareUpdateReporter implements FirmwareDriver.Listener {

	private final AnalyticsManager analytics;
	private final Stopwatch stopwatch;
	private final EventParameter startVersion;
	private final EventParameter targetVersion;
	private final EventParameter model;
	private final EventParameter recovery;
	private final EventParameter downloadDuration;
	private final BluetoothAdapter bluetoothAdapter;

	public FirmwareUpdateReporter(AnalyticsManager analyticsManager, String startVersion,
						   String targetVersion, String model,
						   boolean isRecoveryUpdate, double downloadDurationSeconds,
						   Stopwatch stopwatch, BluetoothAdapter bluetoothAdapter) {

		this.analytics = analyticsManager;
		this.stopwatch = stopwatch;
		this.bluetoothAdapter = bluetoothAdapter;
		this.startVersion = new EventParameter<>(EventParameter.ParameterName.START_VERSION, startVersion);
		this.targetVersion = new EventParameter<>(EventParameter.ParameterName.TARGET_VERSION, targetVersion);
		this.model = new EventParameter<>(EventParameter.ParameterName.MODEL, model);
		this.recovery = new EventParameter<>(EventParameter.ParameterName.RECOVERY, isRecoveryUpdate);
		this.downloadDuration = new EventParameter<>(EventParameter.ParameterName.DOWNLOAD_DURATION, downloadDurationSeconds);
	}

	@Override
	public void onUpdateStarted(FirmwareDriver firmwareDriver) {
		// The stopwatch must start here for the update duration logged on success to cover the
		// update; it is read there but never reset.
		stopwatch.start();
		// The timestamp uses the default time zone, with an English locale so the formatted digits
		// do not vary by language.
		analytics.logEvent(new AnalyticsEvent(
				AnalyticsEvent.EventComponent.FIRMWARE,
				AnalyticsEvent.EventAction.UPDATE_STARTED,
				startVersion,
				targetVersion,
				new EventParameter<>(EventParameter.ParameterName.TIMESTAMP, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())),
				model,
				recovery
		));
	}

	@Override
	public void onProgressChanged(FirmwareDriver firmwareDriver, int progress) {
		//not used
	}

	@Override
	public void onFailed(FirmwareDriver firmwareDriver, ConnectionError error) {
		// Removing itself on a terminal event stops further callbacks from this driver to the
		// reporter.
		firmwareDriver.removeListener(this);
		// Bluetooth counts as enabled only when an adapter exists and is on; a null adapter counts
		// as disabled.
		analytics.logEvent(new AnalyticsEvent(
				AnalyticsEvent.EventComponent.FIRMWARE,
				AnalyticsEvent.EventAction.UPDATE_FAILED,
				startVersion,
				targetVersion,
				new EventParameter<>(EventParameter.ParameterName.ERROR, error.getCode()),
				new EventParameter<>(EventParameter.ParameterName.BLUETOOTH_ENABLED, bluetoothAdapter != null && bluetoothAdapter.isEnabled()),
				model,
				recovery
		));
	}

	@Override
	public void onSucceeded(FirmwareDriver firmwareDriver) {
		firmwareDriver.removeListener(this);
		// Only the success event carries the download duration given at construction and the
		// update duration in seconds read from the stopwatch.
		analytics.logEvent(new AnalyticsEvent(
				AnalyticsEvent.EventComponent.FIRMWARE,
				AnalyticsEvent.EventAction.UPDATED_SUCCEEDED,
				startVersion,
				targetVersion,
				downloadDuration,
				new EventParameter<>(EventParameter.ParameterName.UPDATE_DURATION, stopwatch.getElapsedSeconds()),
				model,
				recovery
		));
	}
}
