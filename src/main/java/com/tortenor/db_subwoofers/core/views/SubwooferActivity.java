/*
 * Shows a single device screen chosen by the intent: onCreate reads a target tag and places either
 * the error screen or the firmware screen in the container. While a firmware fragment reports
 * hasStarted, back presses and discoverer errors with code 400 are ignored, so that screen stays.
 * Leaving the error screen with back calls onConnected, and finish detaches the activity from the
 * device manager.
 */
package com.tortenor.db_subwoofers.core.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import app.logging.AppLogger;
import com.common.lib.errors.ConnectionError;
import com.tortenor.db_subwoofers.common.views.BaseActivity;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.db_subwoofers.firmware.views.FirmwareProximityFragment;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.Discoverer;

/**
 * Responsible for presenting device views of different scenarios.
 */

public class SubwooferActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        // Back is dropped entirely while the firmware fragment reports it has started; any other
        // fragment gets the default handling.
        if (!(fragment instanceof FirmwareFragment) || !((FirmwareFragment) fragment).hasStarted()) {
            if (fragment instanceof ErrorFragment) {
                // Leaving the error screen first runs the inherited onConnected handling.
                onConnected();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        ConnectionError error = discoverer.getError();
        // Only a 400 error with a started firmware fragment is swallowed; any other error or state
        // goes to the base handling.
        if (error != null && error.getCode() == 400) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
            if ((fragment instanceof FirmwareFragment) && ((FirmwareFragment) fragment).hasStarted()) {
                return;
            }
        }
        super.onDiscovererStateChanged(deviceManager, discoverer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a connected device, no layout is set and no fragment is added.
        if (connectedDevice != null) {
            setContentView(R.layout.activity_single_fragment);
            String targetFragmentTag = getIntent().getExtras().getString("com.tortenor.devicelibrary.target_fragment");
            if (targetFragmentTag != null) {
                FragmentTransaction fragmentTransaction;
                int fragmentType = -1;
                // The tag is matched by hash code and confirmed with equals. This gives 0 for
                // "error_fragment", 1 for "firmware_fragment" and -1 for any other tag.
                switch (targetFragmentTag.hashCode()) {
                    case -1160050009:
                        if (targetFragmentTag.equals("error_fragment")) {
                            fragmentType = 0;
                            break;
                        }
                        break;
                    case -222847916:
                        if (targetFragmentTag.equals("firmware_fragment")) {
                            fragmentType = 1;
                            break;
                        }
                        break;
                }
                switch (fragmentType) {
                    case 0:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        int containerId = R.id.single_fragment_container;
                        Fragment errorFragment = ErrorFragment.newInstance(deviceIdentifier);
                        // replace swaps out whatever the container holds, and the transaction is
                        // not added to the back stack.
                        fragmentTransaction.replace(containerId, errorFragment).commit();
                        return;
                    case 1:
                        fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        int resourceId = R.id.single_fragment_container;
                        Fragment firmwareFragment = FirmwareProximityFragment.newInstance(deviceIdentifier, false);
                        fragmentTransaction.replace(resourceId, firmwareFragment).commit();
                        return;
                    default:
                        AppLogger.error("Unknown fragment tag passed to %s no fragment loaded", getClass().getSimpleName());
                        return;
                }
            }
            // Reached only when the intent carries no target tag.
            AppLogger.error("No fragment tag passed to %s no fragment loaded", getClass().getSimpleName());
        }
    }

    @Override
    public void finish() {
        AppLogger.debug("%s finishing removing device manager listener", getClass().getSimpleName());
        if (deviceManager != null) {
            // Removing the listener stops device manager callbacks such as
            // onDiscovererStateChanged from reaching a finishing activity.
            deviceManager.removeListener(this);
        }
        super.finish();
    }
}
