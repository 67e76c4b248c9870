package com.tortenor.devicelibrary.feature;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.IntListener;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.CountProvider;

import java.beans.PropertyChangeListener;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RssiFeature extends AbstractGattFeature implements IntListener, CountProvider {

    private int rssi;
    private boolean listeningForRssi;
    private ScheduledFuture monitorFuture;
    private boolean monitoring;
    private final ScheduledExecutorService scheduler;

    /**
     * Monitoring is off by default and the feature keeps its default priority.
     */
    public RssiFeature(DeviceIdentifier type, BleCommunicator connection, int initialRssi, ScheduledExecutorService executor) {
        this(type, connection, initialRssi, executor, false);
    }

    public RssiFeature(DeviceIdentifier type, BleCommunicator connection, int initialRssi, ScheduledExecutorService executor, boolean priority) {
        super(type, CountProvider.class, connection);
        this.scheduler = executor;
        this.rssi = initialRssi;

        if (priority) {
            // The priority is raised only when the caller asks for it.
            this.setPriority(1000, CountProvider.class);
        }
    }

    @Override
    public int getCount() {
        return this.rssi;
    }

    /**
     * Fires property change should it be listened to and rssi change is from last known value
     *
     * @param rssi the new RSSI value
     */
    @Override
    public void onChanged(int rssi) {
        // Unchanged values, and values that arrive with no rssi listener, are dropped. getCount
        // then keeps the last value seen while listened to.
        if (rssi != this.rssi && this.hasListeners("rssi")) {
            int oldRssi = this.rssi;
            this.rssi = rssi;

            this.firePropertyChange("rssi", oldRssi, this.rssi);
        }
    }

    /**
     * Starts RSSI monitoring on connection while it is listened to and stops it otherwise
     */
    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChanged(gatt, status, newState);
        // A reconnect restarts monitoring only if someone still listens. STATE_DISCONNECTED
        // stops it.
        if (newState == BluetoothProfile.STATE_CONNECTED && listeningForRssi) {
            startMonitoring();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            stopMonitoring();
        }
    }

    /**
     * Triggers RSSI monitoring
     * @param property the property being listened to
     * @param listener the listener to notify
     */
    @Override
    public void addPropertyListener(String property, PropertyChangeListener listener) {
        super.addPropertyListener(property, listener);
        // If the link is down, startMonitoring only logs. The listening flag lets a later
        // reconnect start monitoring.
        if (property.equals("rssi")) {
            listeningForRssi = true;
            startMonitoring();
        }
    }

    /**
     * Indicates support for the feature
     * @param feature the class of the feature we're probing for support of
     * @return always true
     */
    @Override
    public boolean supports(Class<?> feature) {
        // The feature is supported even while disconnected, unlike the base class.
        return true;
    }

    /**
     * Handles the reading of the RSSI - required to inform feature library of current status
     * @param gatt the GATT used to get the remote rssi
     * @param rssi optional - the obtained RSSI value
     * @param status optional - the status obtained
     */
    @Override
    public void handleRssiRead(BluetoothGatt gatt, int rssi, int status) {
        // A failed read keeps the last value.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.onChanged(rssi);
        }
    }

    @Override
    public void removePropertyListener(String property, PropertyChangeListener listener) {
        super.removePropertyListener(property, listener);
        // Monitoring stops only when the last rssi listener is gone.
        if (!this.hasListeners("rssi")) {
            this.listeningForRssi = false;
            stopMonitoring();
        }
    }

    private void startMonitoring() {
        if (!this.gattConnection.isConnected()) {
            this.logger.warn("BLEWirelessInfoImplementation monitorRSSI requested, but device is not connected");
        } else if (this.monitoring) {
            this.logger.warn("BLEWirelessInfoImplementation monitor RSSI called but is already taking place");
        } else {
            this.logger.info("BLEWirelessInfoImplementation scheduling rssi checks");
            this.monitoring = true;
            // The task runs every 2500 ms with no initial delay until the future is cancelled.
            this.monitorFuture = this.scheduler.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    RssiFeature.this.gattConnection.readRemoteRssi(null);
                }
            }, 0L, 2500L, TimeUnit.MILLISECONDS);
        }
    }

    private void stopMonitoring() {
        // The flag is cleared first, so startMonitoring can schedule again even when there is no
        // future to cancel. cancel(true) interrupts a run in progress.
        this.monitoring = false;
        if (this.monitorFuture == null) {
            this.logger.warn("BLEWirelessInfoImplementation unable to stop rssi monitoring as the scheduled future is null");
        } else {
            this.monitorFuture.cancel(true);
        }
    }
}
