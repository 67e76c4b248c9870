/*
 * Hosts the audio tuning screens for one connected device in a single fragment container, and
 * serves as the InUseWithHost for InUseWithFragment. onCreate places an AudioTuningFragment in the
 * container on first creation. onStart sends the activity down the disconnect path when the device
 * lacks any of four required components. Selections made in InUseWithFragment reach selectOption
 * and are forwarded to the SelectionListener last passed to setPresenter. Back presses check the
 * shown fragment to run the connected handling or set the analytics screen before the default back
 * behaviour.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.views.BaseActivity;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.LevelSource;
import com.tortenor.devicelibrary.components.PresetMapper;
import app.logging.AppLogger;

public final class AudioTuningActivity extends BaseActivity implements InUseWithFragment.InUseWithHost {
    /**
     * Last listener given through setPresenter; until then it is null and selections are dropped.
     */
    private InUseWithFragment.SelectionListener presenter;

    /**
     * True only when all four components are implemented; the device is dereferenced directly, so
     * it must be non-null.
     */
    private boolean hasRequiredFeatures(final Device device) {
        return device.hasImplementation(DeviceIdentity.class) &&
                device.hasImplementation(PresetMapper.class) &&
                device.hasImplementation(LevelSource.class) &&
                device.hasImplementation(DriverInfo.class);
    }

    @Override
    public void setPresenter(final InUseWithFragment.SelectionListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDisconnected() {
        // Disconnects through AcknowledgedControl before the base handling, so it stops
        // reporting here after disconnect. Devices without that component are skipped.
        if (connectedDevice != null) {
            final AcknowledgedControl acknowledgedControl =
                    connectedDevice.getImplementation(AcknowledgedControl.class);
            if (acknowledgedControl != null) {
                acknowledgedControl.disconnect(null);
            }
        }

        super.onDisconnected();
    }

    @Override
    public void selectOption(int id) {
        if (presenter != null) {
            presenter.select(id);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment shown in the container decides the extra work below; with none shown, both
        // checks fail and only the default handling runs.
        final Fragment audioTuningFragment = getSupportFragmentManager().findFragmentById(AppResources.IdResources.single_fragment_container);
        AppLogger.debug("OnBackPressed with fragment %s in view", audioTuningFragment);
        if (audioTuningFragment instanceof AudioTuningFragment) {
            // Leaving the tuning screen runs the connected handling, like the toolbar back button
            // in AudioTuningFragment.
            onConnected();
        }

        if (audioTuningFragment instanceof InUseWithFragment) {
            AnalyticsManager.getInstance().setCurrentScreen(this,
                    AnalyticsManager.ScreenName.STEREO_SETTINGS);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.activity_single_fragment);
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.IdResources.single_fragment_container,
                            AudioTuningFragment.newInstance(deviceIdentifier),
                            "audio_tuning_fragment")
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so a device missing a component is caught again when the user
        // returns to the activity.
        if (!hasRequiredFeatures(connectedDevice)) {
            AppLogger.error("%s Device did not have required features in onStart() %s",
                    getClass().getSimpleName(), deviceIdentifier);
            onDisconnected();
        }
    }
}
