/*
 * Hosts the firmware update flow in one fragment container. start() launches it with a recovery
 * flag and a parcelled device identifier, and onCreate() shows either the proximity screen or, for
 * a background completion, the update screen directly. While visible, the activity binds to
 * FirmwareDriverService: onStart() binds and onStop() unbinds. It uses the driver the service
 * returns to move to the update screen or to finish. Once the update fragment reports it has
 * started, back presses and some discoverer errors are swallowed so the update keeps running.
 */
package com.tortenor.db_subwoofers.firmware.views;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import timber.log.Timber;
import com.tortenor.db_subwoofers.common.views.BaseActivity;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.firmware.AppResources.Animations;
import com.tortenor.db_subwoofers.firmware.AppResources.Ids;
import com.tortenor.db_subwoofers.firmware.AppResources.Layouts;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.firmware.FirmwareDriverService;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;

public class FirmwareActivity extends BaseActivity {
    /**
     * Written by onStart(), onStop() and both connection callbacks; onStop() reads it to decide
     * whether unbindService is needed.
     */
    boolean serviceBound;
    private boolean isRecovery;
    /**
     * Its callbacks arrive only after bindService in onStart() has registered it, and each
     * connection re-reads the driver state, so returning to the activity mid-update or after
     * completion lands on the right screen.
     */
    protected final ServiceConnection driverConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Timber.d("FirmwareActivity bound to FirmwareDriverService");
            FirmwareActivity.this.serviceBound = true;
            // The cast assumes the binder comes from FirmwareDriverService in this process; a null
            // driver leaves the activity unchanged.
            FirmwareDriver driver = ((FirmwareDriverService.LocalBinder) service).getService().getDriver();
            if (driver != null) {
                Timber.i("FirmwareActivity retrieved driver from service { firmwareDriver: %s}", driver);
                boolean finished = driver.isFinished();
                // A started, unfinished driver shows the update screen, and the instanceof check
                // keeps a second FirmwareFragment from replacing one already shown. A finished
                // driver finishes the activity whether started or not. A driver that is neither
                // started nor finished changes nothing.
                if (driver.isUpdateStarted() && !finished) {
                    if (!(FirmwareActivity.this.getSupportFragmentManager().findFragmentById(Ids.single_fragment_container) instanceof FirmwareFragment)) {
                        FirmwareActivity.this.showFirmwareFragment();
                    }
                } else if (finished) {
                    Timber.d("FirmwareActivity calling finish as update as completed");
                    FirmwareActivity.this.finish();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Timber.v("FirmwareActivity unbound from FirmwareActivity");
            FirmwareActivity.this.serviceBound = false;
        }
    };

    /**
     * A null context is ignored. isBackgroundCompletion is never put here, so activities opened
     * through this method always start on the proximity screen.
     */
    public static void start(Context context, DeviceIdentifier deviceIdentifier, boolean isRecovery) {
        if (context != null) {
            Intent intent = new Intent(context, FirmwareActivity.class);
            intent.putExtra("isRecovery", isRecovery);
            intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(deviceIdentifier));
            context.startActivity(intent, ActivityOptions.makeCustomAnimation(context, Animations.slide_in_from_right, Animations.slide_out_left).toBundle());
        }
    }

    // Drops the forced BLE address of the connected device from the discoverer.
    private void updateDeviceMac() {
        // Only a BLE transport keeps forced addresses; any other discoverer is left as is.
        Discoverer discoverer = DiscoveryHelper.getInstance().getTransport();
        if (discoverer instanceof BLEDiscoverer) {
            ((BLEDiscoverer) discoverer).removeForcedAddress(this.connectedDevice.getIdentifier().getValue("mac"));
        }
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        // With no error, or with an error whose code is neither value below, the base class
        // handles the change as usual.
        com.common.lib.errors.ConnectionError error = discoverer.getError();
        if (error != null) {
            int code = error.getCode();
            // These discoverer errors are ignored while the firmware fragment reports it has started.
            if (code == 400 || code == 200) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(Ids.single_fragment_container);
                if ((fragment instanceof FirmwareFragment) && ((FirmwareFragment) fragment).hasStarted()) {
                    // Returning skips the base class handling entirely for this state change.
                    return;
                }
            }
        }
        super.onDiscovererStateChanged(deviceManager, discoverer);
    }

    /**
     * Left empty, so device removal does not reach any base class handling while this activity is
     * shown.
     */
    @Override
    public void onDeviceRemoved(DeviceManager deviceManager, Device device) {
    }

    @Override
    public void finish() {
        Timber.d("%s finishing removing device manager listener", getClass().getSimpleName());
        // The listener is removed before super.finish() so device manager callbacks stop reaching
        // the closing activity; finish() is also reached from the service connection when the
        // driver reports completion.
        if (this.deviceManager != null) {
            this.deviceManager.removeListener(this);
        }
        super.finish();
    }

    /**
     * Package-private so the service connection can call it; it builds the fragment from the
     * activity's own identifier and recovery flag.
     */
    void showFirmwareFragment() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(Animations.slide_in_from_right, Animations.slide_out_left, Animations.slide_in_from_left, Animations.slide_out_right).replace(Ids.single_fragment_container, FirmwareFragment.newInstance(this.deviceIdentifier, this.isRecovery)).commit();
    }

    @Override
    public void onBackPressed() {
        // The forced address is cleared even when the back press is then swallowed below.
        updateDeviceMac();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(Ids.single_fragment_container);
        if ((currentFragment instanceof FirmwareFragment) && ((FirmwareFragment) currentFragment).hasStarted()) {
            return;
        }
        // onConnected() runs before the base back handling on every back press that is not
        // swallowed.
        onConnected();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_single_fragment);
        // Defaults to false when the activity was started without the extra.
        this.isRecovery = getIntent().getBooleanExtra("isRecovery", false);
        boolean isBackgroundCompletion = getIntent().getBooleanExtra("isBackgroundCompletion", false);
        Timber.d("FirmwareActivity onCreate { backgroundCompletion: %b, isRecovery: %b }", isBackgroundCompletion, this.isRecovery);
        // Both fragment choices take the same identifier and recovery flag; only the update
        // fragment also receives the background-completion flag.
        BaseFragment fragment = isBackgroundCompletion ? FirmwareFragment.newInstance(this.deviceIdentifier, this.isRecovery, isBackgroundCompletion) : FirmwareProximityFragment.newInstance(this.deviceIdentifier, this.isRecovery);
        // On recreation the fragment manager restores the previous fragment, so replacing it again
        // would discard the restored screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(Ids.single_fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; the result only says the connection was
        // registered, and the driver arrives later in onServiceConnected.
        this.serviceBound = bindService(FirmwareDriverService.createIntent(this), this.driverConnection, Context.BIND_AUTO_CREATE);
        if (!this.serviceBound) {
            Timber.e("FirmwareActivity unable to bind to driver service");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // serviceBound is set when bindService succeeds and cleared here, so this unbinds only a
        // registered connection.
        if (this.serviceBound) {
            unbindService(this.driverConnection);
            this.serviceBound = false;
        }
    }
}
