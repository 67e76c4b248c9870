/*
 * Drives the firmware-update screen through the five Stage values and exposes text, visibility and
 * progress for data binding. The constructor asks the device for its identity, driver-info and
 * wireless features. Their callbacks fill in the MAC, the current firmware version and the
 * FirmwareDriver, and start RSSI listening. RSSI updates arrive in propertyChange and raise a
 * warning when they fall below the stored threshold. advanceStage, onUpdateStarted and
 * onDriverChanged move the stage; changes made through setStage reach the StageListener, and
 * observers are then notified. prepareFirmware fetches the driver again, attaches an analytics
 * reporter and applies a command to it.
 */
package com.tortenor.db_subwoofers.firmware.viewModels;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.DeviceFilter;
import com.tortenor.db_subwoofers.common.utils.DeviceInfo;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.utils.SpanUtils;
import com.tortenor.db_subwoofers.common.utils.Stopwatch;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.firmware.FirmwareConstants;
import com.tortenor.db_subwoofers.firmware.FirmwareUpdateReporter;
import com.tortenor.db_subwoofers.firmware.AppResources;
import com.tortenor.db_subwoofers.firmware.download.FirmwareCompletionListener;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.CountProvider;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Class to moderate firmware release presentation and access to the FirmwareDriver which manages the transfer of firmware to a Device.
 *
 * @see Device
 */
public class FirmwareViewModel extends ObservableViewModel implements PropertyChangeListener {

	/**
	 * Warning limit for RSSI, read from preferences with "-80" as the default; only readings
	 * strictly below it trigger the ThresholdListener.
	 */
	private final int proximityThreshold;
	private final boolean mandatory;
	private final String modelName;
	/**
	 * Started when the flow leaves RELEASE_NOTES and stopped on entering UPDATING; prepareFirmware
	 * passes its elapsed seconds to the update reporter.
	 */
	private final Stopwatch stopwatch;
	private final Context context;
	/**
	 * Disclaimer text read once at construction; getUnderlinedDisclaimer underlines it from its
	 * first newline to the end.
	 */
	private final String underlineText;
	private final DeviceInfo deviceInfo;
	private final ThresholdListener thresholdListener;
	private final AnalyticsManager analytics;
	private final DeviceManager deviceManager;
	private final Device device;
	private final StageListener stageListener;
	/**
	 * Firmware version reported by the DriverInfo feature; it stays null until a callback
	 * completes, and prepareFirmware reports it as "unknown" in that case.
	 */
	private String currentVersion;
	private Stage stage;
	/**
	 * Source of "rssi" property changes; null if the device lacks the feature, and
	 * refreshWirelessInfo may replace it later.
	 */
	private CountProvider wirelessInfo;
	// RSSI
	private boolean rssiListening;
	/**
	 * MAC from the IdentityInfo feature when the device has one, otherwise the constructor's mac
	 * argument.
	 */
	private String detailedMac;

	// FIRMWARE
	private FirmwareDriver driver;
	/**
	 * Percentage from 0 to 100 shown by the progress bar; setProgress rejects anything outside
	 * that range.
	 */
	private int progress;
	/**
	 * Given by the constructor and replaced with the current time when advanceStage leaves
	 * RELEASE_NOTES.
	 */
	private Date startDate;

	public FirmwareViewModel(String name,
			Context context1,
			Device device,
			DeviceInfo deviceInfo,
			FirmwareDriver.Listener driverListener,
			ThresholdListener thresholdListener,
			SharedPreferencesHelper prefs,
			boolean mandatory,
			Date startDate,
			String mac,
			boolean isBackgroundCompletion,
			DeviceManager dm,
			AnalyticsManager analytics,
			DeviceMetadata metadata,
			StageListener stageListener) {

		super(name);

		this.deviceManager = dm;

		this.device = device;

		// The application context is kept because it outlives any single screen that context1
		// might belong to.
		this.context = context1.getApplicationContext();
		this.underlineText = context1.getString(AppResources.Strings.FMW_001_03);
		this.deviceInfo = deviceInfo;
		// Assigned before the setStage call below, so the listener already receives the initial
		// stage.
		this.stageListener = stageListener;
		// A background completion starts at COMPLETE and skips the release-notes flow.
		setStage(isBackgroundCompletion ? Stage.COMPLETE : Stage.RELEASE_NOTES);

		this.thresholdListener = thresholdListener;
		this.proximityThreshold = prefs.getInt(
		                        "com.tortenor.sub.PREFERENCE_KEY_RSSI_PROXIMITY_WARNING_THRESHOLD",
		                        "-80");

		this.mandatory = mandatory;
		this.startDate = startDate;
		this.analytics = analytics;

		stopwatch = new Stopwatch();
		modelName = metadata.getNameOrDefault(device, "");

		// Each feature below is optional: a missing one is logged or skipped. The ones present
		// fill fields only when their callbacks complete, so those fields may still be unset right
		// after construction.
		IdentityInfo detailedInfo = device.getImplementation(IdentityInfo.class);

		if (detailedInfo == null) {
			detailedMac = mac;
			Timber.i("FirmwareViewModel No DetailedInfo feature using mac from constructor {mac: %s}", mac);
		} else {
			detailedInfo.registerTypeListener(IdentityInfo.class, new FeatureCallback<IdentityInfo,
						  Class<IdentityInfo>>() {
						  @Override
						  public void onComplete(IdentityInfo info, Class<IdentityInfo> theClass) {
							  detailedMac = info.getMacAddress();
						  }
					  }
					);
		}

		DriverInfo firmware = device.getImplementation(DriverInfo.class);

		if (firmware != null) {
			// Besides recording the version and driver, the callback attaches driverListener so
			// the caller hears driver events.
			firmware.registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo,
					  Class<DriverInfo>>() {

						  @Override
						  public void onComplete(DriverInfo request, Class<DriverInfo> theClass) {
							  currentVersion = request.getFirmwareVersion();
							  driver = request.getDriver();
							  driver.addListener(driverListener);
						  }
					  });
		}

		DeviceIdentity identity = device.getImplementation(DeviceIdentity.class);

		if (identity != null) {
			// Registered with no callback; nothing in this class uses the result.
			identity.registerTypeListener(DeviceIdentity.class, null);
		}

		wirelessInfo = device.getImplementation(CountProvider.class);
		if (wirelessInfo == null) {
			Timber.e("WirelessInfo implementation was null when attempting to prepare for firmware proximity check");
		} else {
			Timber.d("Preparing WirelessInfo for proximity check");
			// Listening starts only once the feature reports ready, so propertyChange events begin
			// after construction.
			wirelessInfo.registerTypeListener(CountProvider.class, new FeatureCallback<CountProvider, Class<CountProvider>>() {
				@Override
				public void onComplete(CountProvider feature, Class<CountProvider> theClass) {
					Timber.d("WirelessInfo prepared, checking proximity for firmware");
					startRssiListening();
				}
			});
		}
	}

	/**
	 * Stores the stage and tells the StageListener, if there is one; callers notify observers
	 * themselves afterwards.
	 */
	private void setStage(Stage stage) {

		this.stage = stage;

		if (stageListener != null) {
			stageListener.onStageChanged(this.stage);
		}
	}


	/**
	 * Example with a threshold of -80: a reading of -85 calls the listener, while -80 or -75 do
	 * nothing.
	 */
	private void onRssiBelowThreshold(int rssi) {

		if (rssi < proximityThreshold) {
			Timber.d("RSSI: %d below threshold %d, showing warning dialog", rssi, proximityThreshold);
			thresholdListener.onRssiBelowThreshold();
		}
	}


	/**
	 * Called when the download ends, so the bar restarts at 0 for the update phase.
	 */
	private void resetProgress() {

		Timber.d("FirmwareViewModel resetting progress to 0");
		progress = 0;
		callbacks.notifyChange(this, FirmwareConstants.FAR_RSSI_THRESHOLD);
	}


	/**
	 * Scans the driver's listeners in order and returns the first FirmwareCompletionListener;
	 * returns null when no driver is set yet or none is registered.
	 */
	private FirmwareCompletionListener findCompletionListener() {

		FirmwareCompletionListener foundListener = null;

		if (driver != null) {

			for (FirmwareDriver.Listener listener : driver.getListeners()) {

				if (listener instanceof FirmwareCompletionListener) {

					foundListener = (FirmwareCompletionListener) listener;
					break;
				}
			}
		}

		return foundListener;
	}


	/**
	 * Bounds are inclusive: 0 and 100 are stored and notified, while -1 or 101 are logged and
	 * dropped, leaving the old value.
	 */
	public void setProgress(int newProgress) {
		if (newProgress < 0 || newProgress > 100) {
			Timber.w("FirmwareViewModel passed progress value outside expected range { progress: %d, mCurrentStage: %s }", newProgress, stage);
			return;
		}

		Timber.v("setting progress to %d", newProgress);
		progress = newProgress;
		callbacks.notifyChange(this, FirmwareConstants.FAR_RSSI_THRESHOLD);
	}

	/**
	 * Logs a DOWNLOAD_FAILED event, sending a null target version as an empty string. The progress
	 * reported is the argument, not the field of the same name.
	 */
	public void reportDownloadFailure(int errorCode, int progress) {

		String targetVersion = getTargetVersion();

		analytics.logEvent(
			new AnalyticsEvent(AnalyticsEvent.EventComponent.FIRMWARE,
						AnalyticsEvent.EventAction.DOWNLOAD_FAILED,
						new EventParameter<>(EventParameter.ParameterName.TARGET_VERSION,
						targetVersion == null ? "" : targetVersion),
						new EventParameter<>(EventParameter.ParameterName.ERROR, errorCode),
						new EventParameter<>(EventParameter.ParameterName.PROGRESS_PERCENTAGE, progress)
		));
	}

	/**
	 * newDriver must not be null, since it is queried at once. The driver is replaced even when
	 * its update has not started; in that case the stage stays and only observers are notified.
	 */
	public void onDriverChanged(FirmwareDriver newDriver) {

		driver = newDriver;

		// A driver whose update has started resyncs the stage: progress 100 maps to FINISHING and
		// anything lower to UPDATING. The change is notified in every case.
		if (driver.isUpdateStarted()) {

			Stage oldStage = stage;

			progress = driver.getProgress();

			setStage(progress == 100 ? Stage.FINISHING : Stage.UPDATING);

			Timber.i("FirmwareViewModel updating stage from driver { oldStage: %s, currentStage: %s ", oldStage, stage);
		}

		callbacks.notifyChange(this, BindingIds._all);
	}


	/**
	 * Prepares the firmware feature to obtain its driver, then sends the given command to the driver.
	 */
	public void prepareFirmware(String command, ConnectionRequest<FirmwareDriver> feature) {

		DriverInfo firmware = null;

		firmware = device.getImplementation(DriverInfo.class);

		// Without the feature no driver can be obtained, so the command is dropped and the
		// ConnectionRequest is never answered.
		if (firmware == null) {
			Timber.e("FirmwareViewModel Firmware feature was null when attempting to access driver");
			return;
		}

		Timber.d("Calling prepare for firmware feature to get driver for device { ready: %b }", firmware.supports(DriverInfo.class));

		firmware.registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo,
				  Class<DriverInfo>>() {

					  @Override
					  public void onComplete(final DriverInfo cF, Class<DriverInfo> theClass) {
						  currentVersion = cF.getFirmwareVersion();
						  driver = cF.getDriver();

						  String target = getTargetVersion();

						  // The reporter receives the version pair, the model, the mandatory flag,
						  // the seconds counted so far by the field stopwatch, and a fresh
						  // Stopwatch of its own.
						  FirmwareUpdateReporter updateReporter = new FirmwareUpdateReporter(analytics,
								  currentVersion == null ? "unknown" : currentVersion,
								  target == null ? "" : target,
								  modelName,
								  isMandatory(),
								  stopwatch.getElapsedSeconds(),
								  new Stopwatch(),
								  BluetoothAdapter.getDefaultAdapter());

						  // Added before applyFirmware, so the reporter sees the events the
						  // command causes.
						  driver.addListener(updateReporter);

						  Timber.d("Firmware feature prepared. {FirmwareDriver: %s, InitialFirmwareVersion: %s}",
								  driver,
								  currentVersion);

						  // The requester gets the driver before the command is applied; a null
						  // request is allowed.
						  if (feature != null) {
							  feature.onResult(driver);
						  }

						  driver.applyFirmware(command);
					  }
				  }
		);
	}


	/**
	 * Forwards the app's stopped or running state to the completion listener on the driver; if
	 * none is found, the call is only logged.
	 */
	public void notifyStopped(boolean stoppedState) {
		FirmwareCompletionListener completionListener = findCompletionListener();

		if (completionListener == null) {
			Timber.w("FirmwareViewModel unable to notify notification lister of state change { stoppedState: %b, currentStage: %s, firmwareDriver: %s }",
					stoppedState, stage, driver);

		} else {
			completionListener.setAppStateStopped(stoppedState);
		}
	}


	public boolean isMandatory() {
		return mandatory;
	}


	/**
	 * Runs each device known to the DeviceManager through DeviceFilter.isLegacyDevice; the result
	 * is a new list, empty when none match.
	 */
	public List<Device> getDevicesWithFirmware() {
		List<Device> result = new ArrayList<>();
		for (Device device : deviceManager.getDevices()) {
			if (DeviceFilter.isLegacyDevice(device)) {
				result.add(device);
			}
		}
		return result;
	}


	public String getDetailedMac() {
		return detailedMac;
	}


	/**
	 * Get the Date when the firmware update was started.
	 */
	public Date getStartDate() {
		return startDate;
	}


	/**
	 * The rssiListening flag makes repeated calls add the listener only once; wirelessInfo must be
	 * non-null here.
	 */
	public void startRssiListening() {
		if (!rssiListening) {
			Timber.d("Adding listeners for RSSI change");
			wirelessInfo.addPropertyListener("rssi",
					this);
			rssiListening = true;
		}
	}


	/**
	 * Clears the flag even when wirelessInfo is null, so a later start can register again.
	 */
	public void stopRssiListening() {
		if (rssiListening) {
			Timber.d("Removing listeners for RSSI change");
			if (wirelessInfo != null) {
				wirelessInfo.removePropertyListener("rssi",
						this);
			}
			rssiListening = false;
		}
	}

	/**
	 * Swaps in a different CountProvider from the device, and moves the property listener across
	 * only if it was active. A null or equal provider leaves everything as it is.
	 */
	public void refreshWirelessInfo() {
		CountProvider potentialWirelessInfo = device.getImplementation(CountProvider.class);

		if (potentialWirelessInfo != null && (!potentialWirelessInfo.equals(wirelessInfo))) {
			Timber.i("New WirelessInfo feature supplied by device");
			boolean wasListening = rssiListening;
			stopRssiListening();
			wirelessInfo = potentialWirelessInfo;
			if (wasListening) {
				startRssiListening();
			}
		}
	}

	/**
	 * Only RELEASE_NOTES formats its text, inserting the target version; each of the five stages
	 * has a case, so null comes back only for an unhandled value.
	 */
	public String getStageMessage() {

		String result = null;

		switch (stage) {
			case RELEASE_NOTES: {
				result = String.format(context.getString(AppResources.Strings.FMW_001_02), getTargetVersion());
				break;
			}

			case DOWNLOADING: {
				result = context.getString(AppResources.Strings.FMW_002_01);
				break;
			}

			case UPDATING: {
				result = context.getString(AppResources.Strings.FMW_002_02);
				break;
			}

			case FINISHING: {
				result = context.getString(AppResources.Strings.FMW_002_04);
				break;
			}

			case COMPLETE: {
				result = context.getString(AppResources.Strings.FMW_003_01);
				break;
			}

			default:
				Timber.w("FirmwareViewModel Stage passed to incrementStage switch does not have a case");
		}

		return result;
	}


	/**
	 * Release notes use the default locale's language and pass through SpanUtils.boldAsterisks.
	 * COMPLETE picks its text by the mandatory flag. The remaining stages bold the instructions up
	 * to the first blank line, which that string must contain.
	 */
	public SpannableStringBuilder getStageNotes() {

		SpannableStringBuilder spannableUpdateInstructions;

		switch (stage) {
			case RELEASE_NOTES: {
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();
				spannableUpdateInstructions = new SpannableStringBuilder(deviceInfo.getReleaseNotes(language));
				SpanUtils.boldAsterisks(spannableUpdateInstructions);
				break;
			}

			case COMPLETE: {
				spannableUpdateInstructions = new SpannableStringBuilder(context.getString(mandatory ? AppResources.Strings.FMW_003_03 : AppResources.Strings.FMW_003_02));
				break;
			}

			default: {
				spannableUpdateInstructions = new SpannableStringBuilder(context.getString(AppResources.Strings.FMW_002_05));
				int boldEndIndex = spannableUpdateInstructions.toString().indexOf("\n\n");
				SpanUtils.boldRange(spannableUpdateInstructions, 0, boldEndIndex);
			}
		}

		return spannableUpdateInstructions;
	}


	public String getButtonText() {
		return stage == Stage.COMPLETE
					   ? context.getString(AppResources.Strings.BTN_09)
					   : context.getString(AppResources.Strings.BTN_03);
	}


	/**
	 * This getter and getNotesVisibility are opposites: in RELEASE_NOTES and COMPLETE this area is
	 * visible and the notes are gone, and in the other stages it is the reverse.
	 */
	public int getProgressVisibility() {
		return stage == Stage.RELEASE_NOTES || stage == Stage.COMPLETE ? View.VISIBLE : View.GONE;
	}

	public int getNotesVisibility() {
		return stage == Stage.RELEASE_NOTES || stage == Stage.COMPLETE ? View.GONE : View.VISIBLE;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * underlineText must contain a newline, because the span starts at the first one; for "A\nB"
	 * the underline covers indices 1 to 3.
	 */
	public SpannableString getUnderlinedDisclaimer() {

		SpannableString underlined = new SpannableString(underlineText);
		underlined.setSpan(
		                new UnderlineSpan(),
		                underlineText.indexOf('\n'),
		                underlineText.length(),
		                0);

		return underlined;
	}

	public int getDisclaimerVisibility() {
		return stage == Stage.RELEASE_NOTES ? View.VISIBLE : View.GONE;
	}

	/**
	 * Registered only for the "rssi" property, so the new value is read as an Integer.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		onRssiBelowThreshold(((Integer) event.getNewValue()).intValue());
	}


	public String getFirmwareDownloadUrl() {
		return deviceInfo.getFirmwareDownloadUrl();
	}


	public String getTargetVersion() {
		return deviceInfo.getLatestFirmwareTitle();
	}


	public String getModelName() {
		return deviceInfo.getModelName();
	}


	/**
	 * Steps one stage forward. RELEASE_NOTES to DOWNLOADING records a new startDate and starts the
	 * stopwatch; DOWNLOADING to UPDATING stops it and zeroes progress; UPDATING to FINISHING ends
	 * RSSI listening; FINISHING goes to COMPLETE. At COMPLETE the warning is logged, and observers
	 * are still notified with the stage unchanged.
	 */
	public void advanceStage() {

		switch (stage) {

			case RELEASE_NOTES: {
				setStage(Stage.DOWNLOADING);
				startDate = new Date();
				stopwatch.start();
				break;
			}
			case DOWNLOADING: {
				setStage(Stage.UPDATING);
				stopwatch.stop();
				resetProgress();
				break;
			}
			case UPDATING: {
				setStage(Stage.FINISHING);
				stopRssiListening();
				break;
			}
			case FINISHING: {
				setStage(Stage.COMPLETE);
				break;
			}

			default:
				Timber.w(" FirmwareViewModel Stage passed to incrementStage switch does not have a case");
		}

		Timber.d("FirmwareViewModel Moved to %s stage", stage);
		callbacks.notifyChange(this, BindingIds._all);
	}


	/**
	 * Jumps straight to DOWNLOADING from any stage, zeroes progress and refreshes all bindings.
	 */
	public void startDownload() {
		stage = Stage.DOWNLOADING;
		resetProgress();
		callbacks.notifyChange(this, BindingIds._all);
	}


	public final Stage getStage() {
		return stage;
	}


	/**
	 * Called on the first progress report of the driver: the update has begun.
	 */
	public void onUpdateStarted() {
		// Only moves forward from the two early stages, so a late or repeated call cannot pull
		// FINISHING or COMPLETE back.
		if (stage == Stage.RELEASE_NOTES || stage == Stage.DOWNLOADING) {
			setStage(Stage.UPDATING);
			callbacks.notifyChange(this, BindingIds._all);
		}
	}

	/**
	 * Logs that the flow was left at the current stage before the update itself began (once it
	 * runs, the update goes on without the screen).
	 */
	public void trackStop() {
		// A null target version is sent as an empty string, and the stage is recorded by its enum
		// name.
		if (stage == Stage.RELEASE_NOTES || stage == Stage.DOWNLOADING) {
			String targetVersion = getTargetVersion();
			analytics.logEvent(
				new AnalyticsEvent(AnalyticsEvent.EventComponent.FIRMWARE,
						AnalyticsEvent.EventAction.FLOW_ABANDONED,
						new EventParameter<>(EventParameter.ParameterName.TARGET_VERSION,
						targetVersion == null ? "" : targetVersion),
						new EventParameter<>(EventParameter.ParameterName.STAGE, stage.name())
			));
		}
	}


	/**
	 * Receives each stage set through setStage, including the initial one from the constructor.
	 */
	public interface StageListener {

		void onStageChanged(Stage newStage);
	}

	/**
	 * Called on every RSSI reading below proximityThreshold, so it can fire repeatedly while the
	 * signal stays weak.
	 */
	public interface ThresholdListener {

		void onRssiBelowThreshold();
	}

	/**
	 * Declared in the order advanceStage walks through them.
	 */
	public enum Stage {
		/**
		 * For initial presentation of the latest firmware's release notes.
		 */
		RELEASE_NOTES,

		/**
		 * Firmware is being downloaded.
		 */
		DOWNLOADING,

		/**
		 * Entered from DOWNLOADING, or from onDriverChanged when a started driver has progress
		 * below 100.
		 */
		UPDATING,

		/**
		 * Entered from UPDATING, or from onDriverChanged when a started driver reports progress
		 * 100.
		 */
		FINISHING,

		/**
		 * Depending on the mandatory flag the completed stage is presented differently.
		 */
		COMPLETE
	}

}
