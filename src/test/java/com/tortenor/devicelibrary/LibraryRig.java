/*
 * Builds the device library the way the app does and records the manager's events so that tests
 * can assert on them. The constructor registers both implementation factories, a BLEDiscoverer on
 * the application's Bluetooth adapter, and the rig itself as listener. start() then starts the
 * manager and idles the main looper, so discovery callbacks have run before it returns. Tests then
 * find devices with byName, wait for features with ready, and use idle wherever posted work must
 * finish.
 */
package com.tortenor.devicelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.ObservableDevice;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.implementation.DbxFirmwareImplementationFactory;
import com.tortenor.devicelibrary.implementation.DbxImplementationFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The device library joined as SubCore.initDeviceLibrary joins it (discoverer, manager, both
 * factories), started as the subwoofer list starts it, with the events the manager reports.
 */
final class LibraryRig implements DeviceManager.DeviceManagerListener {
    /**
     * Robolectric's application, which serves as the context for the discoverer and both
     * factories.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final DeviceManager manager = new DeviceManager();
    final BLEDiscoverer discoverer;
    /**
     * added, removed and updated collect devices in the order the manager reports them, and tests
     * compare them by equality.
     */
    final List<Device> added = new ArrayList<>();
    final List<Device> removed = new ArrayList<>();
    final List<Device> updated = new ArrayList<>();

    LibraryRig() {
        BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        discoverer = new BLEDiscoverer(app, bluetoothManager.getAdapter());
        // Each factory gets a Handler made on the test thread, which is Robolectric's main looper,
        // so their posted work only advances when idle() runs.
        manager.addFactory(new DbxImplementationFactory(app, new Handler()));
        manager.addFactory(new DbxFirmwareImplementationFactory(app, new Handler()));
        manager.addDiscoverer(discoverer);
        manager.addListener(this);
    }

    LibraryRig start() {
        manager.start();
        idle();
        return this;
    }

    static void idle() {
        // In Robolectric's paused looper mode, posted work runs only when the main looper is
        // idled. This runs the tasks that are due now and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device whose advertised name is given, or null. */
    Device byName(String name) {
        // The first device whose advertised name matches wins, and devices without a
        // DeviceIdentity are skipped.
        for (Device device : manager.getDevices()) {
            DeviceIdentity identity = device.getImplementation(DeviceIdentity.class);
            if (identity != null && name.equals(identity.getName())) {
                return device;
            }
        }
        return null;
    }

    /** Asks a feature for its interface the way the screens do and waits until it is delivered. */
    @SuppressWarnings("unchecked")
    static <T> T ready(ObservableDevice feature, Class<T> type) {
        // The one-element array lets the anonymous callback store the delivered value, which a
        // local variable could not take.
        final Object[] delivered = new Object[1];
        feature.registerTypeListener(type, new FeatureCallback<T, Class<T>>() {
            @Override
            public void onComplete(T value, Class<T> cls) {
                delivered[0] = value;
            }
        });
        // It tries up to 20 idles because delivery can take several rounds of posted work. A
        // feature that never delivers yields null instead of hanging the test.
        for (int i = 0; i < 20 && delivered[0] == null; i++) {
            idle();
        }
        return (T) delivered[0];
    }

    /**
     * Start, stop and discoverer-state events are not recorded.
     */
    @Override
    public void onStarted(DeviceManager manager) {
    }

    @Override
    public void onDeviceAdded(DeviceManager manager, Device device) {
        added.add(device);
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager manager, Discoverer discoverer) {
    }

    @Override
    public void onStopped(DeviceManager manager) {
    }

    @Override
    public void onDeviceRemoved(DeviceManager manager, Device device) {
        removed.add(device);
    }

    @Override
    public void onDeviceUpdated(DeviceManager manager, Device device) {
        updated.add(device);
    }
}
