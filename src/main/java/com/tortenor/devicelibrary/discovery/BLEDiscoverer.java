/*
 * Finds nearby Bluetooth LE devices whose MAC address matches a known prefix list, keeps one
 * BLEDiscovery per address and reports each device as made, updated or lost to the listener
 * inherited from Discoverer. Scanning runs in repeating cycles on a Handler: startScanning posts
 * stopScanTask and checkTask, stopScanTask schedules startScanTask, and checkTask calls
 * checkTimeouts to drop devices not seen for discoveryTimeoutMs. A broadcast receiver follows
 * Bluetooth and location setting changes and moves errorState and the stage between ERROR, STARTED
 * and STOPPED. On API 21 and later results come through ScanCallback, otherwise through the legacy
 * LeScanCallback; both feed handleDiscovery, which holds the lock on this object while it changes
 * the map.
 */
package com.tortenor.devicelibrary.discovery;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.common.lib.errors.ConnectionError;
import com.tortenor.devicelibrary.gatt.callback.RemoteRssiListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Discoverer discovers bluetooth low energy devices whose address carries a B&W OUI.
 */
public class BLEDiscoverer extends Discoverer implements RemoteRssiListener {

    /**
     * Live discoveries keyed by the device MAC address string; changed under the lock on this
     * object.
     */
    private final Map<String, BLEDiscovery> discoveries = new HashMap<>();
    private final BluetoothManager bluetoothManager;
    /**
     * Keeps out any address whose prefix is not in DeviceParser.macPrefixes before it reaches the
     * map.
     */
    private final DeviceParser ouiFilter;
    private final BluetoothAdapter bluetoothAdapter;
    private final List<Class<? extends Device>> discoveryClasses;
    /**
     * Every posted task runs on the looper of the thread that built this object, so the scan cycle
     * and the timeout checks never run at the same time as each other.
     */
    private final Handler handler;
    private final Runnable checkTask;
    private final Runnable startScanTask;
    private final Runnable stopScanTask;
    private final BroadcastReceiver stateReceiver;
    /**
     * Addresses for which every scan result raises an update, even when the scan record bytes are
     * unchanged.
     */
    private final Set<String> forcedAddresses;
    private final Context appContext;
    /**
     * Defaults come from the two-argument constructor: 15 s timeout, 10 s scans, 2.5 s pause
     * between scans, a check every 3 s.
     */
    private final long discoveryTimeoutMs;
    private final long scanDurationMs;
    private final long restartDelayMs;
    private final long checkIntervalMs;
    /**
     * After construction, only one of the two callbacks is non-null, chosen by the SDK level.
     */
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback legacyCallback;
    /**
     * Current error code. If it is -1, there is no error.
     */
    private int errorState;
    /**
     * Used to indicate discoverer has been started
     */
    private boolean started;
    /**
     * Set by the first start and kept: screens hear of Bluetooth or location going off through
     * the receiver while discovery is stopped.
     */
    private boolean receiverRegistered;
    /**
     * Used to indicate BLE scan is active
     */
    private boolean scanning;

    /**
     * Only sets fields, tasks and the callback; nothing is scanned or registered until start().
     */
    public BLEDiscoverer(Context context, BluetoothAdapter bluetoothAdapter,
                  long discoveryTimeoutMs, long scanDurationMs,
                  long restartDelayMs, long checkIntervalMs) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        ouiFilter = new DeviceParser();
        this.bluetoothAdapter = bluetoothAdapter;
        discoveryClasses = new ArrayList<>();
        discoveryClasses.add(BLEDiscovery.class);
        this.errorState = -1;
        forcedAddresses = new HashSet<>();
        this.discoveryTimeoutMs = discoveryTimeoutMs;
        this.scanDurationMs = scanDurationMs;
        this.restartDelayMs = restartDelayMs;
        this.checkIntervalMs = checkIntervalMs;

        handler = new Handler();

        // Posts itself again after each run, so checks repeat until stopScanning or
        // removeCallbacks removes it.
        checkTask = new Runnable() {
            @Override
            public void run() {
                checkTimeouts();
                handler.postDelayed(this, BLEDiscoverer.this.checkIntervalMs);
            }
        };

        startScanTask = new Runnable() {
            @Override
            public void run() {
                startScanning();
            }
        };

        // Ends a scan window and schedules the next one. With the defaults a cycle is 10 s of
        // scanning and then 2.5 s of pause.
        stopScanTask = new Runnable() {
            @Override
            public void run() {
                stopScanning();
                handler.postDelayed(startScanTask, BLEDiscoverer.this.restartDelayMs);
            }
        };

        // Registered by start() and never unregistered here, so it keeps turning setting changes
        // into error codes while discovery is stopped.
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    logger.error("BLEDiscoverer null action passed by " +
                            "BLE broadcast intent { intent: %s }", intent.describeContents());
                    return;
                }
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            logger.debug("Bluetooth turned off.");
                            break;
                        // clearError restarts scanning only if start() was called and no stop()
                        // followed.
                        case BluetoothAdapter.STATE_ON:
                            logger.debug("Bluetooth turned on.");
                            clearError();
                            break;
                        // Error 200 and the loss of every device are raised as soon as the adapter
                        // starts turning off, so STATE_OFF only logs.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            logger.debug("Bluetooth turning off..");
                            setError(200);
                            loseAllDiscoveries();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            logger.debug("Bluetooth turning on...");
                            break;
                        default:
                            logger.error("%s no case to handle adapter state {%s}",
                                    BLEDiscoverer.this, state);
                            break;
                    }
                } else if (action.equals(LocationManager.MODE_CHANGED_ACTION)) {
                    // stopScanning must run before setError, because setError clears the scanning
                    // flag and stopScanning would then skip the platform stop call.
                    if (!isLocationEnabled()) {
                        stopScanning();
                        setError(400);
                    } else clearError();
                }
            }
        };

        appContext = context.getApplicationContext();

        // ScanCallback exists only from API 21, so older devices get the LeScanCallback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            createScanCallback();
        else createLegacyScanCallback();
    }

    /**
     * Timeout 15 s, scan window 10 s, restart delay 2.5 s, check interval 3 s.
     */
    public BLEDiscoverer(Context context, BluetoothAdapter adapter) {
        this(context, adapter,
                15000L,
                10000L,
                2500L,
                3000L);
    }

    /**
     * Does nothing when the code is unchanged, so listeners get one ERROR stage per new code. Any
     * code other than -1 clears the scanning flag and cancels the three posted tasks, which halts
     * the cycle until clearError or start calls startScanning.
     */
    private void setError(int error) {
        if (this.errorState != error) {
            logger.debug("%s changing error state { old: %d, new %d }",
                    getClass().getSimpleName(), this.errorState, error);
            this.errorState = error;
            if (this.errorState != -1) {
                scanning = false;
                removeCallbacks();
                updateStage(DiscovererStage.ERROR);
            }
        }
    }

    /**
     * Check if the discovery is in the connected device list
     * - only supports GATT connections
     *
     * @return true if the discovery is still connected
     */
    private boolean isConnected(List<BluetoothDevice> connectedDevices,
                                BLEDiscovery discovery) {
        if (discovery == null) {
            logger.error("%s: Unable to check for a connection against a null discovery",
                    this.getClass().getSimpleName());
            return false;
        }

        BluetoothDevice device = discovery.getDevice();

        // Matches against the GATT-connected list that checkTimeouts fetched once per pass.
        if (device != null && connectedDevices.contains(device)) {
            return true;
        }

        return false;
    }

    /**
     * The new BLEDiscovery is only a carrier for one scan result. For a known address its data is
     * copied into the stored object, so listeners keep the same instance for the life of the
     * entry.
     */
    private void handleDiscovery(BLEDiscovery discovery) {
        synchronized (BLEDiscoverer.this) {
            String address = discovery.getDevice().getAddress();

            // Devices that fail the prefix test are logged and never stored, so they never time
            // out or produce lost events.
            if (!ouiFilter.hasMacPrefix(address, DeviceParser.macPrefixes)) {
                logger.verbose("BLEDiscoverer ignoring a device without a " +
                                "B&W OUI  {name: %s, address: %s, scanRecordBytes: %s}",
                        discovery.getName(), discovery.getAddress(), Arrays.toString(discovery.getScanRecord()));
                return;
            }

            if (discoveries.containsKey(address)) {
                BLEDiscovery existingDiscovery = discoveries.get(address);

                if (existingDiscovery == null) {
                    logger.error("BLEDiscoverer unable to access existing discovery " +
                            "object using key {%s}", address);
                    return;
                }
                // Every result from a known device, even one with identical bytes, pushes back its
                // timeout.
                existingDiscovery.setLastSeen(System.currentTimeMillis());

                byte[] scanRecordBytes = discovery.getScanRecord();

                /* Notify listeners of an update to scan/service records or with a forced address */
                if (forcedAddresses.contains(address)
                        || !existingDiscovery.hasScanRecord(scanRecordBytes)) {
                    // RSSI is refreshed only along with a changed record or a forced address, so a
                    // device whose advertisement stays the same keeps its first RSSI value.
                    existingDiscovery.setScanRecord(scanRecordBytes);
                    existingDiscovery.setRssi(discovery.getRssi());
                    notifyDiscoveryUpdated(existingDiscovery);
                }
            } else {
                /* Unknown discoveries get entered into the map */
                discoveries.put(address, discovery);
                // A made event is raised once per address until the device is lost; after that the
                // next result from it raises made again.
                notifyDiscoveryMade(discovery);
            }
        }
    }

    /**
     * A missing address is only logged, so losing the same device twice raises one lost event.
     */
    private void loseDiscovery(String address) {
        synchronized (BLEDiscoverer.this) {
            BLEDiscovery discovery = discoveries.get(address);

            if (discovery == null) {
                logger.error("BLEDiscoverer No discovery associated with %s, discovery" +
                        " lost may have already been handled for this device", address);
                return;
            }

            discoveries.remove(address);
            notifyDiscoveryLost(discovery);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    private void createScanCallback() {
        logger.debug("Using android.bluetooth.le APIs");

        // The ScanCallback route of handleDiscovery; its error handling can set errorState from
        // platform scan failure codes.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(final int error) {
                final BluetoothAdapter adapter = bluetoothManager.getAdapter();

                //1=SCAN_FAILED_ALREADY_STARTED
                //2=SCAN_FAILED_APPLICATION_REGISTRATION_FAILED
                //3=SCAN_FAILED_INTERNAL_ERROR
                //4=SCAN_FAILED_FEATURE_UNSUPPORTED

                if (error == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {

                    logger.debug("BLEDiscoverer onScanFailed ignored {error %d} " +
                            "scan already started", error);
                    return;
                }

                // Read before cancelDiscovery below, so it reflects classic discovery as it was
                // when the failure arrived.
                final boolean isDiscovering =
                        adapter != null && adapter.isDiscovering();

                if (error == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
                    // Pause scanning, then restart adapter discovery and scanning after 15 seconds
                    logger.error("BLEDiscoverer onScanFailed, pausing scanning {error %d, isDiscovering: %b}",
                            error, isDiscovering);

                    // stopScanning comes before removeCallbacks while the scanning flag is still
                    // true, so the platform scan is actually stopped.
                    stopScanning();
                    removeCallbacks();
                    adapter.cancelDiscovery();

                    // The 15 s retry checks started first, so a stop() during the wait prevents
                    // the restart.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!started)
                                return;
                            logger.info("BLEDiscoverer restarting discovery");

                            adapter.startDiscovery();

                            startScanning();
                        }
                    }, 15 * 1000);
                }
                // Every code except SCAN_FAILED_ALREADY_STARTED reaches this check, including code
                // 2 after its retry is scheduled; the code becomes errorState unless classic
                // discovery was running.
                if (isDiscovering) {
                    logger.debug("BlEDiscoverer onScanFailed ignored " +
                            "{error %d} discoverer is still running", error);
                    return;
                }
                setError(error);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Stamps lastSeen with the result's arrival time, which checkTimeouts later
                // compares against.
                BLEDiscovery discovery = new BLEDiscovery(result, BLEDiscoverer.this, System.currentTimeMillis());
                handleDiscovery(discovery);
            }
        };
        legacyCallback = null;
    }

    private void createLegacyScanCallback() {
        logger.debug("Using legacy BLE APIs");

        legacyCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The legacy route builds its BLEDiscovery from the device, RSSI and raw record,
                // and then follows the same path as the ScanCallback route.
                BLEDiscovery discovery = new BLEDiscovery(device, rssi, scanRecord, BLEDiscoverer.this);
                handleDiscovery(discovery);
            }
        };
        scanCallback = null;
    }

    /**
     * Reports every current discovery as lost.
     */
    private void loseAllDiscoveries() {
        logger.verbose("BLEDiscoverer loosing all discoveries");

        /* Make a copy of entrySet to avoid ConcurrentModificationException */
        Set<Map.Entry<String, BLEDiscovery>> set = new HashSet<>(discoveries.entrySet());

        /* For all existing discoveries, report them lost */
        for (Map.Entry<String, BLEDiscovery> entry : set)
            loseDiscovery(entry.getKey());
    }

    /**
     * This method is called after a fatal error has been cleared
     */
    private void clearError() {
        // Scanning restarts only if start() is still in effect; otherwise listeners are told
        // STOPPED rather than left in ERROR.
        if (this.errorState != -1) {
            logger.debug("%s changing error state removing {error: %d }",
                    getClass().getSimpleName(), this.errorState);
            this.errorState = -1;
            if (this.started)
                startScanning();
            else updateStage(DiscovererStage.STOPPED);
        }
    }

    private void checkTimeouts() {
        // Fetched once per pass, outside the lock, and used for every expired entry.
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);

        /* Make a copy of entrySet to avoid ConcurrentModificationException */
        Set<Map.Entry<String, BLEDiscovery>> set;
        // Only the copy is made under the lock; each loss takes the lock again inside
        // loseDiscovery.
        synchronized (BLEDiscoverer.this) {
            set = new HashSet<>(discoveries.entrySet());
        }

        for (Map.Entry<String, BLEDiscovery> entry : set) {

            BLEDiscovery discovery = entry.getValue();
            long lastSeen = discovery.getLastSeen();

            // The comparison is strict: with a 15000 ms timeout, an entry seen at t=0 survives a
            // check at t=15000 and is lost at the first check after that.
            if ((System.currentTimeMillis() - lastSeen) > discoveryTimeoutMs) {

                // A connected device is kept but its lastSeen is not refreshed. Once it
                // disconnects, it is lost at the first check unless onConnectionStateChanged refreshes the
                // time.
                if (isConnected(connectedDevices, discovery)) {
                    logger.debug("BLEDiscoverer Retaining connected { discovery: %s, total: %d }",
                            discovery, connectedDevices.size());
                } else {
                    logger.verbose("BLEDiscoverer Discovery exceeded timeout, losing it. discovery: %s",
                            discovery);
                    loseDiscovery(entry.getKey());
                }
            }
        }
    }

    /**
     * Cancels only pending posts of the three cycle tasks; the 15 s retry posted by onScanFailed
     * is not among them.
     */
    private void removeCallbacks() {
        handler.removeCallbacks(checkTask);
        handler.removeCallbacks(startScanTask);
        handler.removeCallbacks(stopScanTask);
    }

    /**
     * Start bluetooth scanning
     */
    private void startScanning() {
        // Makes repeated calls while scanning do nothing, so the cycle never runs twice at once.
        if (scanning)
            return;

        // Checks run in this order and the first failure wins: no adapter gives 100, adapter off
        // gives 200, location off gives 400.
        if (bluetoothAdapter == null) {
            setError(100);
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            setError(200);
            return;
        }

        if (!isLocationEnabled()) {
            setError(400);
            return;
        }

        scanning = true;

        logger.debug("BLEDiscoverer Starting bluetooth scanning...");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

            if (scanner == null) {
                logger.error("BLEDiscoverer null BluetoothLeScanner object returned " +
                                "from adapter when starting scan {enabled: %b, discoveryStarted: %b }",
                        bluetoothAdapter.isEnabled(), started);
                setError(100);
                return;
            }

            // Low-latency mode with zero report delay hands each result to onScanResult at once
            // instead of in batches.
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();

            try {
                // No filters are passed, so every advertiser is reported and the prefix test in
                // handleDiscovery does all the filtering.
                scanner.startScan(null, settings, scanCallback);
            } catch (NullPointerException e) {
                // Only logged; the flag stays set and the stop and check tasks are still posted
                // below.
                logger.error("BLEDiscoverer NullPointer raised from the startScan method");
            }
        } else bluetoothAdapter.startLeScan(legacyCallback);

        // Each scan window ends after scanDurationMs, and timeout checks start at once and repeat
        // while the window lasts.
        handler.postDelayed(stopScanTask, scanDurationMs);
        handler.post(checkTask);

        // startScanning runs again every cycle, but listeners hear STARTED only on the first pass
        // or after recovery from an error.
        if (getStage() != DiscovererStage.STARTED && errorState == -1)
            updateStage(DiscovererStage.STARTED);
    }

    private void stopScanning() {
        // Without an active scan this does nothing, which makes it safe to call from both the
        // receiver and the failure paths.
        if (scanning) {
            scanning = false;

            logger.debug("Stopping bluetooth scanning...");

            // Timeout checks pause between scan windows and resume when startScanning posts
            // checkTask again.
            handler.removeCallbacks(checkTask);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();

                if (scanner == null) {
                    logger.error("%s null BluetoothLeScanner object " +
                                    "returned from adapter when stopping scan " +
                                    "{enabled: %b, discoveryStarted: %b }",
                            getClass().getSimpleName(), bluetoothAdapter.isEnabled(), started);
                    return;
                }

                scanner.stopScan(scanCallback);
            } else bluetoothAdapter.stopLeScan(legacyCallback);
        }
    }

    private boolean isLocationEnabled() {
        int locationMode;
        try {
            locationMode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            logger.debug("Unable to determine location mode %s", e);
            // A missing setting is treated as location off, which leads to error 400.
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public List<Class<? extends Device>> getDiscoveryClasses() {
        return this.discoveryClasses;
    }

    /**
     * newState is compared with BluetoothProfile connection states. After a successful disconnect,
     * lastSeen is reset so the device gets a full discoveryTimeoutMs, 15 s by default, before it
     * can time out.
     */
    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {

        String address = gatt.getDevice().getAddress();

        // A connection only logs; checkTimeouts keeps connected devices through
        // getConnectedDevices, not through this callback.
        if (newState == BluetoothProfile.STATE_CONNECTED) {

            logger.debug("%s: notified of connection to (%s)", this.getClass().getSimpleName(), address);

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // A disconnect that did not succeed leaves lastSeen unchanged, so the device may be
            // lost at the next check.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                BLEDiscovery discovery = discoveries.get(address);

                if (discovery == null) {
                    logger.warn("%s: notified of disconnect from (%s) successful, " +
                            "discovery was null, not updating last seen time", this.getClass().getSimpleName(), address);
                    return;
                }

                logger.debug("%s: notified of disconnect from (%s) successful, " +
                        "updating last seen time", this.getClass().getSimpleName(), address);
                discovery.setLastSeen(System.currentTimeMillis());

            }
        }
    }

    /**
     * The entry is removed, so the device's next scan result is reported as a new discovery.
     */
    public void forceDiscoveryLoss(BLEDiscovery discoveryToForceLoss) {
        String address = discoveryToForceLoss.getDevice().getAddress();
        logger.debug("BLEDiscoverer Forcing BLEDiscovery loss for discovery: %s", discoveryToForceLoss);
        loseDiscovery(address);
    }

    /**
     * From now on, every scan result from this address raises an update; removeForcedAddress ends
     * this.
     */
    public void addForcedAddress(String address) {
        synchronized (forcedAddresses) {
            forcedAddresses.add(address);
        }
    }

    /**
     * Needs ACCESS_COARSE_LOCATION. Without it the discoverer enters error 300 and does nothing
     * else.
     */
    @Override
    public void start() {

        /* Check for permissions before attempting a scan */
        if (ContextCompat.checkSelfPermission(this.appContext,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            setError(300);
            return;
        }

        // Error 300 is cleared here without a stage event; startScanning below moves the stage to
        // STARTED.
        if (errorState == 300)
            errorState = -1;

        // Repeat calls while started do nothing. The receiver is registered by the first start only.
        if (!started) {
            started = true;

            // Location mode changes and adapter state changes are the two actions the receiver
            // handles.
            IntentFilter filter = new IntentFilter();
            filter.addAction(LocationManager.MODE_CHANGED_ACTION);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

            if (!receiverRegistered) {
                appContext.registerReceiver(stateReceiver, filter);
                receiverRegistered = true;
            }

            startScanning();

            // An immediate pass drops stale entries left from an earlier run instead of waiting
            // for the first posted check.
            if (errorState == -1)
                checkTimeouts();
        }
    }

    public void removeForcedAddress(String address) {
        synchronized (forcedAddresses) {
            forcedAddresses.remove(address);
        }
    }

    /**
     * The receiver stays registered and the map is kept, so devices seen before the stop stay
     * known until a later run times them out.
     */
    @Override
    public void stop() {
        if (started) {
            this.started = false;
            stopScanning();
            removeCallbacks();
            updateStage(DiscovererStage.STOPPED);
        }
    }

    /**
     * A fresh ConnectionError is built on each call from the current code; with no error the
     * result is null.
     */
    @Override
    public ConnectionError getError() {
        if (errorState == -1)
            return null;
        return new ConnectionError("BLEDiscoverer", errorState, null);
    }
}
