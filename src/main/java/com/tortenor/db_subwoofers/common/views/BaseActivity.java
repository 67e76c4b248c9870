/*
 * Base screen for one device. onCreate reads a device identifier from the launching intent's
 * extras, looks the device up in the shared DeviceManager from DiscoveryHelper, and closes at once
 * if no device is found. Between onStart and onStop it listens to that manager. Removal of the
 * connected device, or a discoverer error coded 200 or 400, leads to onDisconnected, which sends a
 * local "device lost" broadcast and finishes with a slide animation. It also acts as the
 * DeviceCallback that fragments use to resolve the same device from their own arguments.
 */
package com.tortenor.db_subwoofers.common.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.devices.DeviceCallback;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;

public abstract class BaseActivity extends AppCompatActivity implements DeviceCallback, DeviceManager.DeviceManagerListener {
    /**
     * Shared device environment, set in onCreate; onStart and onStop use it without a null check,
     * so it must be assigned before they run.
     */
    protected DeviceManager deviceManager;
    protected DeviceIdentifier deviceIdentifier;
    /**
     * Null when the identifier was missing or unknown, in which case the screen finishes during
     * onCreate.
     */
    protected Device connectedDevice;

    /**
     * Looks the device up in DiscoveryHelper's environment on every call rather than through the
     * deviceManager field, so fragments calling through DeviceCallback get the same lookup as the
     * activity.
     */
    @Override
    public Device findDevice(DeviceIdentifier id) {
        DeviceManager environment = DiscoveryHelper.getInstance().getEnvironment();
        Device device = environment.getDevice(id);
        return device;
    }

    /**
     * Unwraps the identifier from the parcel stored under the device-library key. A null bundle or
     * a missing parcel is logged and yields null, which onCreate still passes on to findDevice.
     */
    @Override
    public DeviceIdentifier restoreDevice(Bundle bundle) {
        DeviceIdentifier deviceIdentifier = null;
        if (bundle != null) {
            DeviceIdentifierParcel deviceIdentifierParcel = bundle.getParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
            if (deviceIdentifierParcel != null) {
                deviceIdentifier = deviceIdentifierParcel.getIdentifier();
            }
            else {
                AppLogger.error("The bundle passed to %s did not contain an device identifier", getClass().getSimpleName());
            }
        }
        else {
            AppLogger.error("The intent bundle passed to %s was null", getClass().getSimpleName());
        }
        return deviceIdentifier;
    }

    /**
     * Asks the current device to disconnect through its AcknowledgedControl implementation,
     * passing no completion callback. Nothing happens when there is no device or the device lacks
     * that implementation.
     */
    @Override
    public void onConnected() {
        if (connectedDevice == null) return;
        AppLogger.debug("%s Device connection handler disconnecting from device", getClass().getSimpleName());
        ConnectionRequest<ConnectionError> disconnectCallback = null;
        AcknowledgedControl acknowledgedControl = connectedDevice.getImplementation(AcknowledgedControl.class);
        if (acknowledgedControl != null) acknowledgedControl.disconnect(disconnectCallback);
    }

    @Override
    public void onStarted(DeviceManager deviceManager) {

    }

    @Override
    public void onDeviceAdded(DeviceManager deviceManager, Device device) {

    }

    /**
     * Only a discoverer error whose code is 200 or 400 closes the screen; a null error or any
     * other code is ignored.
     */
    @Override
    public void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        ConnectionError lastError = discoverer.getError();
        if (lastError != null) {
            int statusCode = lastError.getCode();
            switch (statusCode) {
                case 200: {
                    onDisconnected();
                    break;
                }

                case 400: {
                    onDisconnected();
                    break;
                }
            }
        }
    }

    /**
     * The broadcast goes out before finish, so local receivers learn of the loss while this screen
     * closes. onCreate also calls this when the device lookup fails.
     */
    @Override
    public void onDisconnected() {
        AppLogger.debug("%s Broadcasting device lost message", getClass().getSimpleName());
        Intent intent = new Intent("com.tortenor.sub.device_lost");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onStopped(DeviceManager deviceManager) {

    }

    /**
     * Removal of any other device is only logged; whether it is the connected one is decided by
     * Device.equals.
     */
    @Override
    public void onDeviceRemoved(DeviceManager deviceManager, Device device) {
        AppLogger.debug("Device loss %s", device);
        if (connectedDevice != null && connectedDevice.equals(device)) {
            AppLogger.info("%s Device loss was for connected device", getClass().getSimpleName());
            onDisconnected();
        }
    }

    @Override
    public void onDeviceUpdated(DeviceManager deviceManager, Device device) {

    }

    /**
     * The reverse slide transition is set right after super.finish, so every closing path,
     * onDisconnected included, leaves with the same animation.
     */
    @Override
    public void finish() {
        AppLogger.debug("%s Calling finish", getClass().getSimpleName());
        super.finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
    }

    /**
     * Pops the fragment back stack only while more than one entry remains, so the first fragment
     * is never popped into an empty container. For example, 3 entries pop to 2, while 1 or 0
     * entries close the screen.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.single_fragment_container);
        int backDepth = fragmentManager.getBackStackEntryCount();
        AppLogger.debug("%d items in back stack with %s in view", backDepth, fragment);
        if (backDepth > 1) fragmentManager.popBackStack();
        else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
        }
    }

    /**
     * The steps depend on each other in order: first the manager, then the identifier from the
     * intent extras, then the device lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DiscoveryHelper.getInstance().getEnvironment();
        deviceIdentifier = restoreDevice(getIntent().getExtras());
        connectedDevice = findDevice(deviceIdentifier);
        if (connectedDevice == null) {
            AppLogger.error("%s No device available for identifier %s", getClass().getSimpleName(), deviceIdentifier);
            onDisconnected();
        }
    }

    /**
     * The listener is registered only while the screen is started, so device changes that happen
     * while stopped are not delivered; onStop removes it before calling super.
     */
    @Override
    protected void onStart() {
        super.onStart();
        deviceManager.addListener(this);
    }

    @Override
    protected void onStop() {
        deviceManager.removeListener(this);
        super.onStop();
    }
}
