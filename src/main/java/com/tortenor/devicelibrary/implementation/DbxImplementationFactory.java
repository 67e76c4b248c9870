/*
 * Turns accepted DBx scan results into one feature array per address and keeps those features
 * current. onDiscoveryMade() filters by duplicate address, manufacturer data, MAC prefix, record
 * length and DBx model. It then builds a DbxGattImplementation shared by the connected features
 * and stores the array in the inherited featuresByName map and through addFeatures().
 * onDiscoveryUpdated() runs notifyImplementations(), which forwards the new scan record and RSSI
 * only when the record's serial matches the stored DeviceInfoImplementation. onDiscoveryLost()
 * removes the entry and every feature, and setHandlers() and shutdown() decide whether updates run
 * inline or are posted.
 */
package com.tortenor.devicelibrary.implementation;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.IntListener;
import com.tortenor.devicelibrary.ble.BleDeviceGattCallback;
import com.tortenor.devicelibrary.discovery.BLEDiscovery;
import com.tortenor.devicelibrary.discovery.Device;
import com.tortenor.devicelibrary.discovery.ScanRecordListener;
import com.tortenor.devicelibrary.discovery.DeviceParser;
import com.tortenor.devicelibrary.feature.AbstractFeatureManager;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.feature.ConnectionStateFeature;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.RssiFeature;
import com.tortenor.devicelibrary.advertising.DbxHelper;
import com.tortenor.devicelibrary.crossover.ActiveEqController;
import com.tortenor.devicelibrary.crossover.AutoPowerSettings;
import com.tortenor.devicelibrary.crossover.BassGainController;
import com.tortenor.devicelibrary.crossover.CrossoverChannel;
import com.tortenor.devicelibrary.crossover.DeviceInfoImplementation;
import com.tortenor.devicelibrary.crossover.DeviceNameImplementation;
import com.tortenor.devicelibrary.crossover.DeviceSoftwareImplementation;
import com.tortenor.devicelibrary.crossover.ErrorMaskImplementation;
import com.tortenor.devicelibrary.crossover.FactoryResetImplementation;
import com.tortenor.devicelibrary.crossover.FilterImplementation;
import com.tortenor.devicelibrary.crossover.InputSettingsImplementation;
import com.tortenor.devicelibrary.crossover.PairedDeviceCountImplementation;
import com.tortenor.devicelibrary.crossover.RenameImplementation;
import com.tortenor.devicelibrary.crossover.RoomEq;
import com.tortenor.devicelibrary.firmware.OtaMacReader;

import java.util.Arrays;
import java.util.concurrent.Executors;

/**
 * Builds seventeen features for each DBx address, all sharing one DbxGattImplementation. Scan
 * updates from onDiscoveryUpdated() run inline, or are posted to handler2 once setHandlers() has been called.
 */
public class DbxImplementationFactory extends AbstractFeatureManager {

    /**
     * Worker handler passed to each DbxGattImplementation; it is separate from handler2, which
     * only carries scan-update notifications.
     */
    private final Handler handler;
    /**
     * Null until setHandlers() and set back to null by shutdown(). onDiscoveryUpdated() reads it
     * on each call to choose inline or posted delivery.
     */
    private Handler handler2;
    private final DbxHelper parser = new DbxHelper();
    /**
     * Held only so that shutdown() can quit it.
     */
    private HandlerThread handlerThread;

    public DbxImplementationFactory(Context context, Handler bleHandler) {
        super(context);
        this.handler = bleHandler;
    }

    /**
     * Returns true only when the record has manufacturer data, is a DBx model, and carries a
     * non-null serial equal to the one deviceInfo reports. Each failure is logged as a warning and
     * returns false.
     */
    private boolean isSerialNumberValid (final byte [] scanRecord, final DeviceInfoImplementation deviceInfo) {
        if (!parser.hasManufacturerData(scanRecord)) {
            logger.warn("%s does not contain valid B&W manufacture data",
                    "DBxImplementationFactory: Attempted to notify implementations using a scan record that");
        } else if (!parser.isDbxModel(scanRecord)) {
            logger.warn("%s does not contain a valid DBx model",
                    "DBxImplementationFactory: Attempted to notify implementations using a scan record that");
        } else {
            // A record whose serial differs from the one deviceInfo reports is rejected, so its
            // data never reaches this address's features.
            String scanRecordSerialNumber = parser.getSerialNumber(scanRecord);

            if (scanRecordSerialNumber == null) {
                logger.warn("%s does not contain a valid DBx serial number",
                        "DBxImplementationFactory: Attempted to notify implementations using a scan record that");
            } else if (scanRecordSerialNumber.equals(deviceInfo.getSerialNumber())) {
                return true;
            } else {
                logger.warn("%s contains a different serial number than the device being notified",
                        "DBxImplementationFactory: Attempted to notify implementations using a scan record that");
            }
        }
        return false;
    }


    /**
     * Finds the DeviceInfoImplementation in the address's array and, only after
     * isSerialNumberValid() passes, forwards the scan record to ScanRecordListener features and
     * the RSSI to IntListener features.
     */
    private void notifyImplementations(final Device discovery) {
        final String discoveryAddress = ((BLEDiscovery) discovery).getAddress();
        DeviceFeature[] featureImplementations = featuresByName.get(discoveryAddress);
        if (featureImplementations == null) {
            //unknown device scan record changed, don't try and notify features
            return;
        }
        // An empty array is treated the same as a missing one.
        if( featureImplementations.length == 0 ) {
            return;
        }
        DeviceInfoImplementation deviceInfo = null;
        // For arrays built by onDiscoveryMade() the DeviceInfoImplementation is element 0, so the
        // loop stops on its first pass. If none is found, deviceInfo stays null and no feature is
        // notified.
        for( DeviceFeature deviceFeature : featureImplementations ) {
            if( deviceFeature instanceof DeviceInfoImplementation ) {
                deviceInfo = (DeviceInfoImplementation) deviceFeature;
                break;
            }
        }
        // The record and RSSI are read when this method runs, which for posted updates is after
        // onDiscoveryUpdated() has returned.
        final byte [] scanRecord = ((BLEDiscovery) discovery).getScanRecord();
        if(deviceInfo != null && isSerialNumberValid(scanRecord, deviceInfo)) {
            // A feature implementing both interfaces gets onScanRecord() first, then onChanged()
            // with the RSSI.
            for (DeviceFeature deviceFeature : featureImplementations) {
                if (deviceFeature instanceof ScanRecordListener) {
                    ((ScanRecordListener) deviceFeature).onScanRecord(scanRecord);
                }

                if (deviceFeature instanceof IntListener) {
                    ((IntListener) deviceFeature).onChanged(((BLEDiscovery) discovery).getRssi());
                }
            }
         }
    }

    /**
     * handler2 is cleared first, so later onDiscoveryUpdated() calls run inline instead of posting to a thread
     * that is quitting. quitSafely still lets messages already due be handled.
     */
    public void shutdown() {
        handler2 = null;
        // handlerThread is null if setHandlers() was never called, and then shutdown() only clears
        // handler2.
        if(handlerThread != null ) {
            handlerThread.quitSafely();
        }
    }

    /**
     * Until this is called, onDiscoveryUpdated() notifies features on the caller's thread.
     */
    public void setHandlers(HandlerThread handlerThread, Handler notifyImplementationHandler) {
        // Both values are stored as given. Passing a null handler keeps inline delivery, and
        // shutdown() quits the stored thread whether or not this handler runs on it.
        this.handler2 = notifyImplementationHandler;
        this.handlerThread = handlerThread;
    }

    @Override
    public boolean onDiscoveryMade(Device discovery) {
        byte[] scanBytes = ((BLEDiscovery)discovery).getScanRecord();
        String discoveryAddress = ((BLEDiscovery) discovery).getAddress();
        String discoveryName = ((BLEDiscovery) discovery).getName();

        // The duplicate check runs first here, so a repeat discovery is logged with its
        // manufacturer data before any other filter is applied.
        if (featuresByName.containsKey(discoveryAddress)) {
            logger.verbose("DBx factory already aware of discovery %s (%s) manufacture data %s",
                    discoveryName, discoveryAddress, Arrays.toString(parser.getManufacturerData(scanBytes)));
            return false;
        }

        if (!parser.hasManufacturerData(scanBytes)
                || !parser.hasMacPrefix(discoveryAddress, DeviceParser.macPrefixes)) {
            return false;
        }

        // Requiring at least 11 bytes also keeps scanBytes[7], read below for input gain and trim
        // range, in bounds. A 10-byte record is rejected here and logged with both flags.
        final boolean invalidDeviceName = scanBytes.length < 11;
        final boolean isDbxMode = parser.isDbxModel(scanBytes);

        if (invalidDeviceName || !isDbxMode) {
            logger.verbose("DBx factory ignored discovery %s (%s) { Min Length: %b, isDBx Mode: %b, Manufacture data: %s} ", discoveryName, discoveryAddress, invalidDeviceName, isDbxMode, Arrays.toString(parser.getManufacturerData(scanBytes)));
            return false;
        }

        BleDeviceGattCallback connectionCallback = new BleDeviceGattCallback(this, discoveryAddress);
        connectionCallback.setDiscoverer(((BLEDiscovery) discovery).getDiscoverer());
        // One DbxGattImplementation per address; each GATT-backed feature below receives this same
        // instance, so they all share its connection handling.
        DbxGattImplementation gattImplementation = new DbxGattImplementation(context, ((BLEDiscovery) discovery).getDevice(), connectionCallback, (BLEDiscovery) discovery, handler);

        DeviceIdentifier macIdentifier = parser.createIdentifier("mac", discoveryAddress);

        // The mode, together with byte 7 of the scan record, decodes both the initial input gain
        // and whether the trim range is symmetric.
        int deviceMode = parser.getDeviceMode(scanBytes);
        // DeviceInfoImplementation, ErrorMaskImplementation and PairedDeviceCountImplementation
        // take the scan record instead of the GATT connection, while ActiveEqController takes the
        // connection, the parser and the record.
        DeviceInfoImplementation gattImplementation1 = new DeviceInfoImplementation(macIdentifier, scanBytes);
        RenameImplementation gattImplementation2 = new RenameImplementation(macIdentifier, gattImplementation);
        ErrorMaskImplementation gattImplementation3 = new ErrorMaskImplementation(macIdentifier, scanBytes);
        // Handler() binds to the calling thread's Looper, so onDiscoveryMade() must run on a Looper
        // thread.
        DeviceSoftwareImplementation gattImplementation4 = new DeviceSoftwareImplementation(macIdentifier,
                gattImplementation, scanBytes, new Handler());
        DeviceNameImplementation gattImplementation5 = new DeviceNameImplementation(macIdentifier, gattImplementation, discoveryAddress);
        // Each accepted address gets its own new single-thread scheduled executor for RSSI.
        RssiFeature gattImplementation6 = new RssiFeature(macIdentifier, gattImplementation, ((BLEDiscovery) discovery).getRssi(), Executors.newSingleThreadScheduledExecutor());
        ConnectionStateFeature gattImplementation7 = new ConnectionStateFeature(macIdentifier, gattImplementation);
        AutoPowerSettings gattImplementation8 = new AutoPowerSettings(macIdentifier, gattImplementation, parser.getInputGain(scanBytes[7], deviceMode));
        ActiveEqController gattImplementation9 = new ActiveEqController(macIdentifier, gattImplementation, parser, scanBytes);
        InputSettingsImplementation gattImplementation10 = new InputSettingsImplementation(macIdentifier, gattImplementation);
        BassGainController gattImplementation11 = new BassGainController(macIdentifier, gattImplementation);
        CrossoverChannel gattImplementation12 = new CrossoverChannel(macIdentifier, gattImplementation,parser.hasSymmetricTrimRange(scanBytes[7], deviceMode));
        FilterImplementation gattImplementation13 = new FilterImplementation(macIdentifier, gattImplementation);
        OtaMacReader gattImplementation14 = new OtaMacReader(macIdentifier, gattImplementation);
        PairedDeviceCountImplementation gattImplementation15 = new PairedDeviceCountImplementation(macIdentifier, scanBytes);
        RoomEq gattImplementation16 = new RoomEq(macIdentifier, gattImplementation);
        FactoryResetImplementation gattImplementation17 = new FactoryResetImplementation(macIdentifier, gattImplementation);
        // The DeviceInfoImplementation must stay in this array, since notifyImplementations()
        // drops every update for an address whose array lacks one.
        AbstractGattFeature[] newlyBuiltFeatures = {gattImplementation1, gattImplementation2, gattImplementation3, gattImplementation4, gattImplementation5, gattImplementation6,
                  gattImplementation7, gattImplementation8, gattImplementation9, gattImplementation10, gattImplementation11, gattImplementation12,
                  gattImplementation13, gattImplementation14, gattImplementation15, gattImplementation16, gattImplementation17};
        // onDiscoveryLost() and notifyImplementations() both find this array by getAddress() of
        // later events, so they must report the same address string used as the key here.
        featuresByName.put(discoveryAddress, newlyBuiltFeatures);
        addFeatures(newlyBuiltFeatures);
        return true;
    }

    @Override
    public void onDiscoveryLost(Device discovery) {
        String discoveryAddress = ((BLEDiscovery)discovery).getAddress();
        DeviceFeature[] deviceFeatures = featuresByName.get(discoveryAddress);
        // onDiscoveryLost() tears down everything built for this address, removing the map entry before each
        // feature.
        if( deviceFeatures != null && deviceFeatures.length > 0 ) {
            featuresByName.remove(discoveryAddress);
            for (DeviceFeature deviceFeature : deviceFeatures) {
                removeFeature(deviceFeature);
            }
        } else {
            // Unknown or already-removed addresses only log. After removal, updates for the
            // address return early in notifyImplementations(), and a new discovery can build a
            // fresh set.
            logger.verbose("Loss of discovery %s (%s) ignored by DBx factory, unknown device", ((BLEDiscovery) discovery).getName(), discoveryAddress);
        }
    }

    @Override
    public void onDiscoveryUpdated(final Device discovery) {
        if (handler2 == null) {
            notifyImplementations(discovery);
        } else {
            // Posting moves notifyImplementations() onto handler2's Looper thread, so it runs
            // after this method returns and not on the caller's thread.
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    notifyImplementations(discovery);
                }
            });
        }
    }
}
