/*
 * Runs the Room EQ flow: one activity owns a view model, a measurement session and a controller
 * that holds the connected device in measurement mode, and the fragments in its single container
 * call back into it through the view and controller interfaces. onCreate builds the view model,
 * picks the first fragment from saved state, and starts the session only when a device is
 * connected; the measurement callbacks use the session object that startSession creates. The exit
 * paths here (the confirm dialog, device removal, a BLE discoverer error) all go through
 * finishStep, which reports analytics, leaves measurement mode and finishes with a result.
 * Tolerance, calibration and the request count are shared between the session and those analytics
 * reports.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;

import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.views.BaseActivity;
import com.tortenor.db_subwoofers.roomeq.R;
import com.tortenor.db_subwoofers.roomeq.bindings.ToolbarBackFragmentBinding;
import com.tortenor.db_subwoofers.roomeq.calibration.CalibrationViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.db_subwoofers.roomeq.measurement.RoomEqMeasurementController;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.roomeqlib.RoomEqMeasurement;
import com.tortenor.roomeqlib.recorder.DefaultRecorder;
import com.tortenor.roomeqlib.results.RoomEqError;
import com.tortenor.roomeqlib.strategy.RoomEqStrategy;
import com.tortenor.roomeqlib.strategy.util.RoomEQJNI;
import app.logging.AppLogger;

/**
 * Room EQ Activity class
 */
public class RoomEQActivity extends BaseActivity implements RoomEqView, RoomEqController {

    /**
     * Bundle key for the class of the fragment that was showing when state was saved; onCreate
     * uses it to decide whether to restart at mic calibration with the placement skip.
     */
    private static final String PREVIOUS_FRAGMENT = "com.tortenor.db_subwoofers.roomeq.previous_fragment";

    private RoomEqViewModel viewModel;
    private RoomEqMeasurement measurement;
    private RoomEqMeasurementController measurementController;

    /**
     * Resolved in startSession, passed to the measurement, and echoed in the abandoned and
     * completed analytics reports.
     */
    double tolerance;
    double  calibration;
    /**
     * Incremented by both prepareStimulus and requestRoomSample, then reported with the final
     * levels in setLevels.
     */
    int requestCount;

    /**
     * Looked up again from the connected device on every clearListeners call.
     */
    private DeviceIdentity identity;
    private IdentityInfo identityInfo;
    /**
     * Built lazily by the first navigateBack, reused after that, and dismissed in onDestroy.
     */
    private AlertDialog exitDialog;

    SharedPreferencesHelper preferences;

    /**
     * Reads the starting gain, which is stored as a string in the shared preferences, and parses it
     * as a float. The stored value is only used while debugging is enabled.
     *
     * @param preferences the shared preferences helper class
     * @return the float representation of the shared preferences PREFERENCE_KEY_STARTING_GAIN key,
     * or 0.1 when it is unset, not a number or outside (0, 1]
     */
    public static float getStartingGain(SharedPreferencesHelper preferences) {
        final String KEY_STARTING_GAIN = "com.tortenor.sub.PREFERENCE_KEY_STARTING_GAIN";
        // Gated on getDebug(), which is a different flag from the room EQ debugging key that
        // startSession reads.
        if (preferences.getDebug()) {
            String startingGain = preferences.get(KEY_STARTING_GAIN, String.class);

            if (startingGain == null) {
                return 0.1f;
            }

            try {
                AppLogger.debug("Room EQ Session using value from shared preferences { sharedPreferences: %s }", startingGain);
                float gain = Float.parseFloat(startingGain);

                // Example: "0.5" returns 0.5, while "0", "-0.2" and "1.5" fall back to 0.1; a
                // value such as "abc" ends in the catch below, which also returns 0.1.
                if (gain <= 0f || gain > 1f) {
                    gain = 0.1f;
                }
                return gain;
            } catch (NumberFormatException e) {

                return 0.1f;
            }
        } else {
            return 0.1f;
        }
    }

    /**
     * Helper function for determining if an activity shall start up the room EQ activity at it shall
     * jump directly into the placement fragment.
     *
     * @param previousFragment the previous fragment
     * @return true if the previous fragment was either the room selection or sample collection screen
     */
    private boolean isSkipToPlacement(Class<?> previousFragment) {
        // Compares Class objects by reference, so only these two exact classes count; null or any
        // other fragment means the flow restarts from mic calibration without skipping.
        return previousFragment != null &&
                (previousFragment == RoomSelectionFragment.class ||
                        previousFragment == SampleCollectionFragment.class
                );
    }

    /**
     * Helper method which returns the name of the {@link NavigableFragment#getStageName()} for the
     * purpose of logging analytics events.
     *
     * @return the name of the {@link NavigableFragment#getStageName()}, if it does not know it
     * will return a default none value.
     */
    private String getCurrentFragmentName() {
        // Reads the fragment in the container at call time; its stage name becomes the stage
        // passed to finishStep.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        if (fragment instanceof RoomEQActivity.NavigableFragment) {
            return ((RoomEQActivity.NavigableFragment) fragment).getStageName();
        }
        return "none";
    }

    private void startSession() {

        // Assigns the preferences field here, before getStartingGain reads it below.
        preferences = SharedPreferencesHelper.init(this);
        //Check if room eq is currently in debug mode
        final boolean debug = preferences.get("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_DEBUGGING", Boolean.class);

        DefaultRecorder recorder = new DefaultRecorder(this, debug);
        final RoomEqStrategy strategy = new RoomEqStrategy(new RoomEQJNI());
        measurementController = new RoomEqMeasurementController(connectedDevice);
        final float gain = getStartingGain(preferences);

        final RoomEqMetadata metadata = RoomEqMetadata.getInstance();
        final Double tolerance = preferences.getDouble("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_TOL", null);
        // Priority order: the stored preference, then loaded phone metadata, then a fixed default.
        // Example: with no stored value and no loaded metadata, tolerance is 3.0. Calibration
        // below follows the same order, with a default of 3.9.
        this.tolerance = tolerance != null ? tolerance : metadata.isLoaded() ? metadata.getTolerance() : 3.0;
        final Double calibration = preferences.getDouble("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_CAL", null);
        this.calibration = calibration != null ? calibration : metadata.isLoaded() ? metadata.getCalibration() : 3.9;

        // Uses the metadata name when metadata is loaded, otherwise the platform's Build.MODEL.
        final String phoneModel = metadata.isLoaded() ? metadata.getName() : Build.MODEL;
        AppLogger.debug("Creating Room EQ Session with a {gain: %f, tolerance: %f, calibration: %f phoneModel: %s}",
                gain, this.tolerance, this.calibration, phoneModel);
        // The measurement combines the native strategy, the recorder and the device controller
        // with the resolved tolerance, calibration, gain and model.
        measurement = new RoomEqMeasurement(strategy, recorder, measurementController, this.tolerance, this.calibration, gain, phoneModel);

        //Files are only saved when the storage permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            measurement.setSaveFiles(debug);
        }

        // Entered as the last setup step; finishStep reverses it through exitMeasurementMode
        // before the activity finishes.
        measurementController.enterMeasurementMode();
    }

    private void clearListeners() {
        // Passes null as the type listener on the device's DeviceIdentity and IdentityInfo
        // implementations, skipping any the device does not provide.
        identity = connectedDevice.getImplementation(DeviceIdentity.class);

        if (identity != null) {
            identity.registerTypeListener(DeviceIdentity.class, null);
        }

        identityInfo = connectedDevice.getImplementation(IdentityInfo.class);

        if (identityInfo != null) {
            identityInfo.registerTypeListener(IdentityInfo.class, null);
        }
    }

    @Override
    public void prepareStimulus(final ConnectionRequest<RoomEqError> callback) {

        // Counted before delegating, so every stimulus preparation adds to the total that
        // setLevels reports. Listeners are cleared only after the request has been handed to the
        // measurement.
        requestCount++;
        measurement.prepareStimulus(callback);
        clearListeners();
    }

    @Override
    public void measureRoom(final FeatureCallback<RoomEqError, double[]> callback) {

        measurement.measureRoom(callback);
    }

    @Override
    public void setRoomType(RoomTypeViewModel.RoomType roomType) {
        viewModel.setSituation(roomType);
    }

    @Override
    public void setStage(RoomEqViewModel.StepState stage) {
        viewModel.setState(stage);
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager manager, Discoverer discoverer) {
        // Only a BLE discoverer whose error code is 200 ends the flow, as a user cancellation;
        // other discoverers and errors are ignored.
        if( discoverer instanceof BLEDiscoverer
                && discoverer.getError() != null
                && discoverer.getError().getCode() == 200 ) {
            finishStep(true, getCurrentFragmentName(), null);
        }
    }

    @Override
    public void finishStep(boolean userCancelled, String stage, Integer errorCode) {

        // A null code leaves any error code already stored in the view model unchanged.
        if (errorCode != null) {
            viewModel.setErrorCode(errorCode);
        }

        //Do not report abandonment from the introduction or once tuning is complete
        if (!stage.equalsIgnoreCase(CalibrationViewModel.Stage.INTRODUCTION.toString())
                && !stage.equalsIgnoreCase("tuning_complete")) {
            // Sent for every stage except the introduction and "tuning_complete", compared without
            // case; the fallback name "none" is therefore also reported.
            viewModel.reportAbandoned(tolerance, calibration, stage);
        }

        exitMeasurementMode();

        // The exit dialog passes false, so confirming the exit gives RESULT_OK, while device loss
        // and the discoverer error give RESULT_CANCELED.
        setResult( userCancelled ? RESULT_CANCELED : RESULT_OK, new Intent() );
        this.finish();
    }

    @Override
    public void setLevels(double... levels) {
        // Completion is reported with the same tolerance and calibration as abandonment, plus the
        // accumulated request count.
        viewModel.reportCompleted(tolerance, calibration, requestCount, levels);
    }

    @Override
    public void requestRoomSample(ConnectionRequest<RoomEqError> request) {

        requestCount++;
        measurement.measureAndAdjust(request);
    }

    @Override
    public void onDeviceRemoved(DeviceManager manager, Device device) {
        AppLogger.debug("Device lost %s", device);
        if (connectedDevice != null && connectedDevice.equals(device)) {
            AppLogger.debug("Device lost was for connected device");
            finishStep(true, getCurrentFragmentName(), null);
        }
    }

    @Override
    public void discardSample(int errorCode) {
        // Only records the error and bumps the retry count; the measurement session itself is not
        // touched.
        viewModel.setErrorCode(errorCode);
        viewModel.incrementRetryCount();
    }

    @Override
    public void storeCoefficients(ConnectionRequest<RoomEqError> request) {
        // Storing coefficients is delegated entirely to sample validation in the measurement.
        measurement.validateSamples(request);
    }

    @Override
    public void finish() {
        super.finish();
        // The slide transition applies to every finish, including the one at the end of
        // finishStep.
        this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }


    /**
     * Fragments implementing this take over back handling and supply the stage name used in
     * analytics.
     */
    interface NavigableFragment {

        void onBackPressed();

        String getStageName();
    }

    /**
     * Called when the user presses the toolbar or the back button.
     * Lets the current fragment handle it, otherwise asks the user whether to leave Room EQ.
     */
    void onBackRequested() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        // A navigable fragment decides for itself, for example by moving to an earlier step; any
        // other fragment falls through to the exit dialog.
        if (fragment instanceof NavigableFragment) {
            ((NavigableFragment) fragment).onBackPressed();
        } else {
            navigateBack();
        }
    }

    public void exitMeasurementMode() {
        measurementController.exitMeasurementMode();
    }

    @Override
    public void clearSampleData() {
        // Clearing sample data only resets the measurement's gain; counts and view model state are
        // kept.
        measurement.resetGain();
    }


    @Override
    public void navigateBack() {

        // The positive button finishes with userCancelled false and the stage of whichever
        // fragment is showing at click time; the negative button has no listener and only
        // dismisses the dialog.
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setView(R.layout.dialog_exit_roomeq)
                    .setNegativeButton(R.string.BTN_15, null)
                    .setPositiveButton(R.string.BTN_14, (dialog, which) -> finishStep(false, getCurrentFragmentName(), null))
                    .create();
            // Not cancelable, so the user has to choose one of the two buttons.
            exitDialog.setCancelable(false);
        }

        exitDialog.show();
        // Colors are set after show() because AlertDialog only returns its buttons once the dialog
        // has been created.
        exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarBackFragmentBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_roomeq);

        viewModel = new RoomEqViewModel(getString(R.string.SUB_004_15), this, new ResourceHelper(getResources()),
                AnalyticsManager.getInstance(), getString(R.string.room_eq_algorithm_version), connectedDevice,
                DeviceMetadata.getInstance(this));
        // The step state starts at NEXT before any fragment updates it through setStage.
        viewModel.setState(RoomEqViewModel.StepState.NEXT);
        binding.setViewModel(viewModel);
        // The toolbar routes to the same back handling as the hardware back button.
        binding.getRoot().findViewById(R.id.roomeq_toolbar).setOnClickListener(view -> RoomEQActivity.this.onBackRequested());

        Class<?> previousFragment = null;
        boolean isSkipToPlacement = false;
        // The previous fragment is only available when the activity is being restored.
        if (savedInstanceState != null && savedInstanceState.containsKey(PREVIOUS_FRAGMENT)) {
            previousFragment = (Class<?>) savedInstanceState.getSerializable(PREVIOUS_FRAGMENT);
            isSkipToPlacement = isSkipToPlacement((Class<?>) savedInstanceState.getSerializable(PREVIOUS_FRAGMENT));
        }

        AppLogger.debug("RoomEQActivity onCreate {skipToPlacementStage: %b, Previous Fragment: %s}", isSkipToPlacement, previousFragment);

        // On a fresh start, or when restoring from room selection or sample collection, a new mic
        // calibration fragment replaces the container, carrying the skip flag. Other restores keep
        // the fragment that the fragment manager restored.
        if (savedInstanceState == null || isSkipToPlacement) {
            getSupportFragmentManager().beginTransaction().replace(R.id.single_fragment_container, MicCalibrationFragment.newInstance(deviceIdentifier, isSkipToPlacement)).commit();
        }

        // Without a connected device no session is started, and measurement and its controller
        // stay unset.
        if (connectedDevice != null) {
            startSession();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before destruction so its window does not outlive the activity.
        if(exitDialog !=null) {
            exitDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the class of the fragment currently in the container; Class is Serializable,
        // which is why it can go into the bundle.
        outState.putSerializable(PREVIOUS_FRAGMENT, getSupportFragmentManager().findFragmentById(R.id.single_fragment_container).getClass());
    }
}
