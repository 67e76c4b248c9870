/*
 * Creates and removes a per-address feature set for BLE scan results that pass this factory's
 * model and MAC-prefix checks. onDiscoveryMade() filters a BLEDiscovery, builds four features over
 * one BleCommunicator, and records the array both in the inherited featuresByName map and through
 * addFeatures(). onDiscoveryUpdated() passes the latest RSSI to tracked features that implement
 * IntListener. onDiscoveryLost() drops the map entry and then removes each feature. The methods
 * share only featuresByName and the parser.
 */
package com.tortenor.devicelibrary.implementation;

import android.content.Context;
import android.os.Handler;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.IntListener;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.ble.BleDeviceGattCallback;
import com.tortenor.devicelibrary.gatt.operation.GattQueue;
import com.tortenor.devicelibrary.discovery.BLEDiscovery;
import com.tortenor.devicelibrary.discovery.Device;
import com.tortenor.devicelibrary.discovery.DeviceParser;
import com.tortenor.devicelibrary.feature.AbstractFeatureManager;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.RssiFeature;
import com.tortenor.devicelibrary.advertising.DbxHelper;
import com.tortenor.devicelibrary.crossover.DeviceInfoImplementation;
import com.tortenor.devicelibrary.crossover.DeviceSoftwareImplementation;
import com.tortenor.devicelibrary.firmware.InternalFirmwareApplication;

import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Builds four features for each accepted address: software, firmware application, device info and
 * RSSI. They are kept in featuresByName under that address until onDiscoveryLost() removes them.
 */
public class DbxFirmwareImplementationFactory extends AbstractFeatureManager {

    private final Handler handler;
    private final DbxHelper parser = new DbxHelper();

    public DbxFirmwareImplementationFactory(Context context, Handler bleHandler) {
        super(context);
        this.handler = bleHandler;
    }

    @Override
    public boolean onDiscoveryMade(Device discovery) {
        // Every method casts the Device to BLEDiscovery, so passing any other Device type throws
        // ClassCastException.
        byte[] scanBytes = ((BLEDiscovery)discovery).getScanRecord();
        String discoveryAddress = ((BLEDiscovery) discovery).getAddress();
        String discoveryName = ((BLEDiscovery) discovery).getName();

        // Both checks must pass here, and the later model 22 check adds a third, so a device is
        // accepted only when all three hold. This filter runs before the duplicate check, so
        // rejected devices are never logged as duplicates.
        if (!parser.isModelInRange(scanBytes, 20, 21)
                || !parser.hasMacPrefix(discoveryAddress, DeviceParser.macPrefixes)) {
            return false;
        }

        // Only one feature set is kept per address. A second onDiscoveryMade() call for the same address
        // is logged and refused, so features are never built twice.
        if (featuresByName.containsKey(discoveryAddress)){
            logger.verbose("DBxFirmwareImplementationFactory already aware of discovery %s (%s)",
                    discoveryName,
                    discoveryAddress);
            return false;
        }

        if (parser.isModel(scanBytes, 22)) {
            BleDeviceGattCallback connectionCallback = new BleDeviceGattCallback(this, discoveryAddress);
            connectionCallback.setDiscoverer(((BLEDiscovery) discovery).getDiscoverer());
            // All four features are built from this one communicator, so the software, firmware
            // and RSSI features reach the device through the same BleCommunicator and GattQueue.
            BleCommunicator communicator = new BleCommunicator(context, ((BLEDiscovery) discovery).getDevice(), connectionCallback, (BLEDiscovery) discovery, handler, new GattQueue.GattQueueFactory());

            // Identify the device by its OTA MAC address
            DeviceIdentifier mcuOtaMacIdentifier = parser.createIdentifier("ota_mac", discoveryAddress);

            // Handler() with no arguments binds to the current thread's Looper, so onDiscoveryMade() must
            // run on a thread that has one.
            DeviceSoftwareImplementation deviceSoftwareImplementation = new DeviceSoftwareImplementation(mcuOtaMacIdentifier, communicator, scanBytes, true, new Handler());
            InternalFirmwareApplication internalFirmwareApplication = new InternalFirmwareApplication(mcuOtaMacIdentifier, communicator);
            DeviceInfoImplementation deviceInfoImplementation = new DeviceInfoImplementation(mcuOtaMacIdentifier, scanBytes, true);
            // RssiFeature starts from the RSSI seen in this scan, and every accepted address gets
            // its own new single-thread scheduled executor.
            RssiFeature rssiFeature = new RssiFeature(mcuOtaMacIdentifier, communicator, ((BLEDiscovery) discovery).getRssi(), Executors.newSingleThreadScheduledExecutor(), true);

            AbstractGattFeature[] newlyBuiltFeatures = {deviceSoftwareImplementation, internalFirmwareApplication, deviceInfoImplementation, rssiFeature};
            // onDiscoveryLost() and onDiscoveryUpdated() find the features through this map entry, keyed by the same
            // address.
            featuresByName.put(discoveryAddress, newlyBuiltFeatures);
            // addFeatures() receives the same array instances the map holds, so onDiscoveryLost()
            // passes removeFeature() the exact objects that were added.
            addFeatures(newlyBuiltFeatures);
            return true;
        } else {
            // Nothing is stored on this path, so a later discovery of the same address is checked
            // again from the start.
            logger.verbose("DBxFirmwareImplementationFactory ignoring B&W non DBx device %s (%s) { scanBytes: %s }", discoveryName, discoveryAddress, Arrays.toString(scanBytes));
            return false;
        }
    }

    @Override
    public void onDiscoveryLost(Device discovery) {
        String discoveryAddress = ((BLEDiscovery)discovery).getAddress();
        String discoveryName = ((BLEDiscovery) discovery).getName();

        // An address that was never accepted, or was already removed, gives null and only a
        // verbose log, so repeated loss events have no further effect.
        DeviceFeature[] deviceFeatures = featuresByName.get(discoveryAddress);

        if( deviceFeatures != null && deviceFeatures.length > 0 ) {
            featuresByName.remove(discoveryAddress);
            for (DeviceFeature deviceFeature : deviceFeatures) {
                removeFeature(deviceFeature);
            }
        } else {
            logger.verbose("DBxFirmwareImplementationFactory loss of discovery %s (%s) ignored by DBx factory, unknown device", discoveryName, discovery);
        }
    }

    @Override
    public void onDiscoveryUpdated(Device discovery) {
        String discoveryAddress = ((BLEDiscovery)discovery).getAddress();

        // Updates for addresses outside the MAC prefixes return silently before the scan record is
        // read.
        if( !parser.hasMacPrefix(discoveryAddress, DeviceParser.macPrefixes)) {
            return;
        }

        byte[] scanBytes = ((BLEDiscovery) discovery).getScanRecord();

        // This test is looser than the one in onDiscoveryMade(). Passing either the 20..21 range check or
        // the model 22 check is enough.
        if (!parser.isModelInRange(scanBytes, 20, 21)
                && !parser.isModel(scanBytes, 22)) {
            return;
        }

        // A record that passes the 20..21 range check but failed the model 22 check in
        // onDiscoveryMade() has no map entry and ends up in the error log below.
        DeviceFeature[] implementations = featuresByName.get(discoveryAddress);
        if( implementations != null && implementations.length > 0 ) {
            for( DeviceFeature deviceFeature : implementations ) {
                // Only IntListener features are updated, and they receive just the current RSSI;
                // the new scan record is not forwarded here.
                if( deviceFeature instanceof IntListener ) {
                    ((IntListener)deviceFeature).onChanged(((BLEDiscovery) discovery).getRssi());
                }
            }
        } else {
            logger.error("DBxFirmwareImplementationFactory no implementations for handled discovery %s (%s)",((BLEDiscovery) discovery).getName(), discoveryAddress);
        }
    }
}
