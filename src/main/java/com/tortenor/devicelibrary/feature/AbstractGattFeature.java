/*
 * Base for features that are read and updated over a GATT connection and become ready only after a
 * connect and a set of initial characteristic reads. initFeature starts a connect through the
 * BleCommunicator when asked for the represented feature and no preparation is running. The
 * connect callback then either requests the reads and notification subscriptions, or reports
 * readiness at once when there are no initial reads. onCharacteristicRead shrinks the pending set
 * and reports readiness when it empties; a disconnect refills the set and clears preparePending so
 * preparation can run again. supports is true only while connected with nothing pending.
 */
package com.tortenor.devicelibrary.feature;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;
import com.tortenor.devicelibrary.gatt.callback.RemoteRssiListener;
import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/**
 * This class provides a basic, abstract feature which is updated and read with an underlying GATT connection to a device.
 * <p>
 * Preparing the feature connects, requests the initial reads and subscribes to the notification characteristics.
 * The feature is ready once all initial reads have completed.
 * </p>
 * <p>
 * The preparePending flag is set while preparation is in progress. Outstanding reads are kept in a pending reads list,
 * which is refilled when the connection is lost.
 * </p>
 */
public abstract class AbstractGattFeature extends DeviceFeature implements CharacteristicListener, RemoteRssiListener {

    /**
     * Guards initFeature against starting a second connect. It is set there and cleared either
     * when the feature becomes ready or when the link drops.
     */
    protected boolean preparePending;
    protected final BleCommunicator gattConnection;
    private final ConnectionRequest<ConnectionError> connectionCallback;
    protected final Class<?> representedFeature;
    private final UUID[] initialReadUuids;
    private final UUID[] notificationUuids;
    /**
     * Because this is a set, a UUID listed twice in the initial reads counts once, and one
     * successful read clears it.
     */
    private final HashSet<UUID> pendingReads;
    private final DeviceIdentifier deviceIdentifier;

    /**
     * With no initial reads, readiness is reported as soon as the connect callback reports
     * success.
     */
    protected AbstractGattFeature(DeviceIdentifier deviceIdentifier, Class<?> feature) {
        this(deviceIdentifier, feature, null, new UUID[0]);
    }

    protected AbstractGattFeature(DeviceIdentifier deviceIdentifier, Class<?> feature, BleCommunicator gattConnection) {
        this(deviceIdentifier, feature, gattConnection, new UUID[0]);
    }

    protected AbstractGattFeature(DeviceIdentifier deviceIdentifier, Class<?> feature, BleCommunicator gattConnection, UUID[] initialReadUuids) {
        this(deviceIdentifier, feature, gattConnection, initialReadUuids, new UUID[0]);
    }

    /**
     * Both UUID arrays must be non-null, since they are cloned here. Cloning means later changes
     * to the caller's arrays do not alter which reads are requested.
     */
    protected AbstractGattFeature(DeviceIdentifier deviceIdentifier, Class<?> feature, BleCommunicator gattConnection, UUID[] initialReadUuids, UUID[] notificationUuids) {
        this.deviceIdentifier = deviceIdentifier;
        this.representedFeature = feature;
        this.gattConnection = gattConnection;
        this.initialReadUuids = initialReadUuids.clone();
        this.pendingReads = new HashSet<>();
        this.notificationUuids = notificationUuids.clone();
        // The pending set starts full, so supports stays false until every initial read has
        // succeeded.
        this.pendingReads.addAll(Arrays.asList(this.initialReadUuids));
        this.connectionCallback = new ConnectionRequest<ConnectionError>() {
            @Override
            public void onResult(ConnectionError optional) {
                // A null error means the connect succeeded.
                if (optional == null) {
                    logger.debug("Implementation notified of connection, requesting characteristics reads { mRepresentedFeature: %s }", representedFeature.getSimpleName());
                    // Notification subscriptions are requested only inside this branch. For
                    // example, with two initial UUIDs both are requested in one call and readiness
                    // waits for both reads; with none, the else branch reports ready and
                    // subscribes to nothing.
                    if (AbstractGattFeature.this.initialReadUuids.length > 0) {
                        AbstractGattFeature.this.gattConnection.readCharacteristics(AbstractGattFeature.this, AbstractGattFeature.this.initialReadUuids);
                        // Register characteristic changed listener if UUID is supplied
                        if (AbstractGattFeature.this.notificationUuids != null) {
                            UUID[] notificationArray = AbstractGattFeature.this.notificationUuids;
                            for (final UUID uuid : notificationArray) {
                                // Each notification UUID is subscribed on its own. The result is
                                // only logged, so a failed subscription does not hold back
                                // readiness.
                                AbstractGattFeature.this.gattConnection.requestNotification(uuid, true, new ConnectionRequest<Integer>() {
                                    @Override
                                    public void onResult(Integer payload) {
                                        logger.debug("Implementation notified of notifications setup result { mRepresentedFeature: %s, characteristic: %s, result: %s }", representedFeature.getSimpleName(), uuid, payload);
                                    }
                                });
                            }
                        }
                    } else {
                        preparePending = false;
                        AbstractGattFeature.this.notifyReady(representedFeature);
                    }
                } else {
                    logger.error("Implementation notified of connection failure  { mRepresentedFeature: %s }", representedFeature.getSimpleName());
                    // preparePending stays set after a failure until onConnectionStateChanged clears it,
                    // so initFeature does not re-register meanwhile.
                    AbstractGattFeature.this.gattConnection.notifyDeviceManagerDisconnected();
                }
            }
        };
    }

    @Override
    protected void initFeature(Class<?> featureClass) {
        // Only a request for the represented class starts preparation. While preparePending is
        // set, repeated requests fall through and at most log.
        if (representedFeature.equals(featureClass) && !preparePending) {
            preparePending = true;
            gattConnection.connect(this.connectionCallback);
        } else if (gattConnection != null && gattConnection.isConnected()) {
            logger.debug("Implementation asked to prepare while prepare is pending {mRepresentedFeature: %s, connected: true, pendingReady: %b, pendingReads: %s }", representedFeature.getSimpleName(), this.preparePending, Arrays.toString(this.pendingReads.toArray()));
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }


    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                UUID uuid = characteristic.getUuid();
                // remove returns false for a UUID that is not pending, such as a later re-read, so
                // only the first successful read of each initial UUID shrinks the set.
                if (pendingReads.remove(uuid)) {
                    logger.debug("%s pending size { size: %d }", representedFeature.getSimpleName(), pendingReads.size());
                }
                // With pending {A, B}, reading A leaves size 1 and nothing happens; reading B
                // empties the set and readiness is reported. Clearing the flag first means it is
                // reported once per preparation.
                if (preparePending && hasNoPendingReads()) {
                    preparePending = false;
                    this.notifyReady(representedFeature);
                }
                break;
            // Security related failures do not trigger a disconnect
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
            case 137:
                break;
            // Any other status ends discovery through triggerDiscoveryLost. The pending set is not
            // touched here; it is refilled when the disconnect arrives in
            // onConnectionStateChanged.
            default:
                if (gattConnection != null) {
                    logger.error("Characteristic read failed - initiating disconnect");
                    gattConnection.triggerDiscoveryLost();
                }
                break;
        }
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }


    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        // STATE_DISCONNECTED means the link dropped.
        // All initial reads become pending again, and clearing preparePending lets initFeature run
        // once more.
        if (newState == BluetoothProfile.STATE_DISCONNECTED && initialReadUuids != null) {
            // Adding to the set leaves reads that are still pending as single entries, so the set
            // again equals the initial reads.
            pendingReads.addAll(Arrays.asList(initialReadUuids));
            this.preparePending = false;
            logger.info("Implementation reset pending reads { mRepresentedFeature: %s, pendingReads: %s }", representedFeature.getSimpleName(), this.pendingReads);
        } else if (newState == BluetoothProfile.STATE_CONNECTED && representedFeature != null) {
            // Prepare again if listeners are waiting for a feature that is not yet supported
            if (hasPropertyListeners() && !preparePending && !supports(representedFeature)) {
                logger.info("%s Detected listeners and pending, calling prepare method", representedFeature.getSimpleName());
                // Registering the represented type with no callback is the route used here to
                // start preparation again.
                this.registerTypeListener(representedFeature, null);
            }
        }
    }

    @Override
    public boolean supports(Class<?> feature) {
        // The argument is not checked. The result depends only on the connection and the pending
        // reads.
        return gattConnection.isConnected() && this.hasNoPendingReads();
    }

    public void handleRssiRead(BluetoothGatt gatt, int rssi, int status) {
    }

    protected boolean hasNoPendingReads() {
        return this.pendingReads.isEmpty();
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        logger.debug("MTU Changed: %d Status: %d", mtu, status);
    }

    @Override
    public DeviceIdentifier getDeviceType() {
        return this.deviceIdentifier;
    }
}
