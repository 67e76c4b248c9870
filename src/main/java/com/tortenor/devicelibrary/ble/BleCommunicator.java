/*
 * Manages one BluetoothDevice's GATT connection. connect() registers a bond-state receiver, marks
 * the state as connecting and posts connectGatt, which opens the link and builds the operation
 * queue. The paired BleDeviceGattCallback sends platform events back to onConnectionStateChanged
 * and the handle* methods. A connected state starts service discovery, and its success fills the
 * UUID map, releases waiting connect callbacks and starts the queue. Reads, writes, notifications,
 * MTU and RSSI requests are enqueued, and the completion handlers report back to the queue. A
 * disconnect event closes the GATT and empties the map, read cache and queue.
 */
package com.tortenor.devicelibrary.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;
import com.tortenor.devicelibrary.gatt.callback.RemoteRssiListener;
import com.tortenor.devicelibrary.gatt.operation.GattQueue;
import com.tortenor.devicelibrary.gatt.operation.IntWriteOperation;
import com.tortenor.devicelibrary.gatt.operation.MtuOperation;
import com.tortenor.devicelibrary.gatt.operation.NotificationOperation;
import com.tortenor.devicelibrary.gatt.operation.ReadOperation;
import com.tortenor.devicelibrary.gatt.operation.RssiOperation;
import com.tortenor.devicelibrary.gatt.operation.TimeoutScheduler;
import com.tortenor.devicelibrary.gatt.operation.WriteOperation;
import com.tortenor.devicelibrary.discovery.BLEDiscovery;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements RemoteRssiListener so the gatt callback can pass it connection state changes;
 * setCommunicator puts it first among that callback's connection listeners.
 */
public class BleCommunicator implements RemoteRssiListener {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected final Context context;
    protected final BleDeviceGattCallback gattCallback;
    protected final BluetoothDevice device;
    /**
     * Filled only by a successful handleServicesDiscovered and cleared on a disconnected event.
     * connect() treats an empty map while connecting or connected as "discovery not finished yet".
     */
    private final Map<UUID, BluetoothGattCharacteristic> characteristicsByUuid;
    /**
     * Holds the first successfully read characteristic per UUID, so readOrCacheCharacteristic can
     * answer later requests without a GATT read. It is cleared on disconnect.
     */
    private final Map<UUID, BluetoothGattCharacteristic> readCharacteristicCache;
    /**
     * Counts close-and-reconnect attempts after status 133 while connecting. It is capped at 5 and
     * reset to 0 once connected.
     */
    protected int connectRetryCount;
    /**
     * Permits a single extra discoverServices call. Nothing in this class sets it back to false
     * after the constructor.
     */
    private boolean serviceDiscoveryRetried;
    /**
     * Requests waiting for the outcome of a connection. Each one is removed before it is called,
     * so each registration fires at most once.
     */
    private final List<ConnectionRequest<ConnectionError>> connectCallbacks;
    /**
     * Requests waiting for a disconnect. They fire with success from a disconnected event, or with
     * an error when connect() starts a new attempt.
     */
    private final List<ConnectionRequest<ConnectionError>> disconnectCallbacks;
    private final BLEDiscovery deviceManager;
    protected final Handler handler;
    /**
     * Null until the posted connectGatt runs, and set back to null after each close. connectGatt
     * uses null as its test for "no link open".
     */
    protected BluetoothGatt gatt;
    private GattQueue.GattQueueFactory gattOperationQueueFactory;
    /**
     * Created anew alongside each gatt in connectGatt. A disconnect only clears it; the reference
     * is kept.
     */
    protected GattQueue operationQueue;

    /**
     * The connection status between the phone and the remote device
     * (0 = disconnected, 1 = connecting, 2 = connected, 3 = disconnecting).
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * Registered by connect() for bond-state broadcasts and only logs the transition; a missing
     * state extra shows as -1.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
            int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
            logger.debug("%s: Bond state changed for: %s  new state: %s previous: %s", getClass().getSimpleName(), device.getAddress(), bondState, previousBondState);
        }
    };

    /**
     * Shared by every read that readCharacteristic queues. Only status 250 triggers anything here;
     * read values reach features through the gatt callback instead.
     */
    private final ConnectionRequest<Integer> readCallback = new ConnectionRequest<Integer>() {
        @Override
        public void onResult(Integer status) {
            // a read finishing with status 250 is treated as the device being lost
            if (status == 250) {
                triggerDiscoveryLost();
            }
        }
    };

    /**
     * Registers itself with the callback before any link exists, so the first GATT event already
     * reaches this communicator. Keeping the application context means the receiver registration
     * is not tied to the caller's context.
     */
    public BleCommunicator(Context context, BluetoothDevice device, BleDeviceGattCallback callback, BLEDiscovery deviceManager, Handler handler, GattQueue.GattQueueFactory factory) {
        this.context = context.getApplicationContext();
        this.gattCallback = callback;
        this.device = device;
        gattCallback.setCommunicator(this);
        this.characteristicsByUuid = new HashMap<>();
        readCharacteristicCache = new HashMap<>();
        this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        this.connectRetryCount = 0;
        this.serviceDiscoveryRetried = false;
        this.connectCallbacks = new ArrayList<>();
        this.disconnectCallbacks = new ArrayList<>();
        this.deviceManager = deviceManager;
        this.handler = handler;
        this.gattOperationQueueFactory = factory;
    }

    /**
     * With success true every waiter gets a null error; otherwise each gets a ConnectionError with
     * code 0.
     */
    private void notifyConnectCallbacks(boolean success) {
        synchronized (this) {
            ConnectionError error = null;
            if (!success) {
                error = new ConnectionError("BLECommunicator", 0, null);
            }
            // A copy is walked, so callbacks may connect or disconnect again; each action still
            // listed is removed, then called once.
            for (ConnectionRequest<ConnectionError> action : new ArrayList<>(this.connectCallbacks)) {
                // addConnectCallback rejects null, so this branch only logs an entry that reached
                // the list some other way.
                if (action == null) {
                    logger.error("connect action collection contained a null reference ");
                } else if (this.connectCallbacks.remove(action)) {
                    action.onResult(error);
                }
            }
        }
    }

    // statuses after which bonding takes place before the operation can succeed
    private boolean isAuthenticationError(int status) {
        return status == 137
                || status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                || status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION;
    }

    /**
     * Walks the live list and removes each action right after calling it. connect() calls this
     * with false, so disconnect waiters get an error when a new connection starts; the
     * disconnected event calls it with true.
     */
    private void notifyDisconnectCallbacks(boolean success) {
        synchronized (this) {
            ConnectionError error = null;
            if (!success) {
                error = new ConnectionError("BLECommunicator", 0, null);
            }
            for (Iterator<ConnectionRequest<ConnectionError>> it = this.disconnectCallbacks.iterator(); it.hasNext(); ) {
                ConnectionRequest<ConnectionError> action = it.next();
                if (action == null) {
                    logger.error("disconnect action collection contained a null reference ");
                } else {
                    action.onResult(error);
                    it.remove();
                }
            }
        }
    }

    /**
     * Null is ignored and an action already listed (by equals) is not added twice, so registering
     * one request twice still gets one callback.
     */
    private void addDisconnectCallback(ConnectionRequest<ConnectionError> action) {
        if (action == null) {
            return;
        }

        if (!this.disconnectCallbacks.contains(action)) {
            this.disconnectCallbacks.add(action);
        }

    }

    /**
     * Same rules as addDisconnectCallback: null is ignored and duplicates are added once.
     */
    private void addConnectCallback(ConnectionRequest<ConnectionError> action) {
        if (action == null) {
            return;
        }

        if (!this.connectCallbacks.contains(action)) {
            this.connectCallbacks.add(action);
        }
    }

    /**
     * Returns true only if the single retry was unused, a gatt exists and discoverServices
     * started. For example, a first failed discovery retries and returns that start result, while
     * a second failure returns false without trying.
     */
    private boolean retryServiceDiscovery() {
        if (!serviceDiscoveryRetried && gatt != null) {
            serviceDiscoveryRetried = true;
            logger.error("BLE Unable to discover services, retrying");
            return gatt.discoverServices();
        }
        return false;
    }


    /**
     * Runs on the handler thread. An existing gatt only produces a warning, so repeated calls do
     * not open a second link.
     */
    protected void connectGatt() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == null) {
                    logger.debug("%s gatt instance null, initialising {Name: %s, Address: %s, Bond state: %d}", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
                    // autoConnect is false, which makes this a direct connection attempt rather
                    // than a background one.
                    gatt = device.connectGatt(context, false, gattCallback);
                    // Every new gatt gets its own queue bound to this communicator and a fresh
                    // TimeoutScheduler.
                    operationQueue = gattOperationQueueFactory.create(gatt, BleCommunicator.this, new TimeoutScheduler());
                } else {
                    logger.warn("%s connectGatt called when mGatt was not null, is a connection pending? {Name: %s, Address: %s, Bond state: %d}", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
                }
            }
        });

    }

    /**
     * If no queue exists yet, because connectGatt has not run, the request is dropped and the
     * callback is never called.
     */
    public void requestMtu(int mtu, ConnectionRequest<Integer> callback) {
        if (operationQueue != null) {
            operationQueue.enqueue(new MtuOperation(mtu, callback));
        }
    }

    /**
     * On success each service's characteristics go into the map, then waiting connect callbacks
     * run, and only then is the queue processed. A service with no characteristics ends the
     * connection through triggerDiscoveryLost; entries from earlier services stay until the
     * disconnect clears them.
     */
    public void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            final List<BluetoothGattService> services = gatt.getServices();
            logger.debug("%s Gatt Discovered services for device {status: 0x%x, serviceCount: %d. name: %s, address: %s, }", BleCommunicator.this.getClass().getSimpleName(), status, services.size(), device.getName(), device.getAddress());
            for (BluetoothGattService service : services) {
                final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                logger.debug("%s Service {%s} has {%d} characteristics {name: %s, address: %s}", BleCommunicator.this.getClass().getSimpleName(), service.getUuid(), characteristics.size(), device.getName(), device.getAddress());
                if (characteristics.isEmpty()) {
                    logger.warn("%s Service {%s} has 0 characteristics disconnecting {name: %s, address: %s}",
                            BleCommunicator.this.getClass().getSimpleName(), service.getUuid(), device.getName(), device.getAddress());
                    triggerDiscoveryLost();
                    return;
                }
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    // A UUID that appears under two services keeps the characteristic from the
                    // later service.
                    characteristicsByUuid.put(characteristic.getUuid(), characteristic);
                }
            }
            notifyConnectCallbacks(true);
            operationQueue.processQueue();
            return;
        }
        // If service discovery fails then retry once and if that cannot be started then disconnect
        else if (!retryServiceDiscovery()) {
            logger.error("%s retry service discovery did not help, disconnecting", getClass().getSimpleName());
            // Uses the gatt passed by the callback, not the field.
            gatt.disconnect();
            notifyConnectCallbacks(false);
        }
        // Logged on every failing status, including when a retry did start.
        logger.error("%s Unable to discover services for device status 0x%x", getClass().getSimpleName(), status);
    }

    /*
     * Gets the connection state change from gatt, maintains its connection state and takes action
     * based on its new state.
     */
    @SuppressLint("SwitchIntDef")
    @Override
    public void onConnectionStateChanged(BluetoothGatt connectionGatt, int status, int newState) {
        String name = device.getName();
        String address = device.getAddress();
        int bondState = device.getBondState();

        logger.info("%s Connection state change %s (%s) - Status: 0x%x newState: %d bondState: %d",
                getClass().getSimpleName(), name, address,
                status, newState, bondState);

        // Any state change counts as the answer the watchdog waits for, so its timeout is
        // cancelled first.
        if (watchdog != null) {
            watchdog.cancelTimeout();
        }

        // status 133 while connecting: close and retry the connection up to 5 times
        if (status == 133
                && newState == BluetoothProfile.STATE_DISCONNECTED
                && connectionState == BluetoothProfile.STATE_CONNECTING
                && connectRetryCount < 5) {
            // Trace: five failures raise the count from 0 to 5. The state stays connecting
            // throughout, so a sixth failure skips this branch and is handled as an ordinary
            // disconnect below.
            connectRetryCount++;
            logger.error("BLE Connection process failed with error %d, starting connection retry %d/%d { Name: %s, Address: %s }",
                    133, connectRetryCount, 5, name, address);
            // Closing and clearing gatt lets connectGatt's null check open a fresh link. The retry
            // then runs 200 ms later, plus the handler post inside connectGatt.
            connectionGatt.close();
            gatt = null;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectGatt();
                }
            }, 200L);
            return;
        }

        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                // A successful link resets the retry budget for the next connection.
                connectRetryCount = 0;
                connectionState = BluetoothProfile.STATE_CONNECTED;
                boolean discoverServiceStarted = connectionGatt.discoverServices();
                // If discoverServices does not start, retryServiceDiscovery gets one more attempt.
                // If both fail, the link is torn down here and waiting connect callbacks receive
                // an error.
                if (!discoverServiceStarted && !retryServiceDiscovery()) { // no point in continuing if service discovery has not started
                    logger.warn("Service discovery is not started, disconnecting { Name: %s, Address: %s, Bond state: %d}", name, address, bondState);
                    connectionGatt.disconnect();
                    connectionGatt.close();
                    gatt = null;
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    notifyConnectCallbacks(false);
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                // Only a non-success status, such as 8, forces discovery loss at the device
                // manager; a clean disconnect does not.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    if (status == 8) {
                        logger.error("%s BLE Disconnected from %s device is unresponsive", getClass().getSimpleName(), address);
                    }
                    notifyDeviceManagerDisconnected();
                }

                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // In most cases connect callbacks should be notified on onServicesDiscovered
                // called after successful service discovery, but notify the callbacks here too
                // (if any), so they're not left waiting for authentication to complete if that
                // fails or a similar error occurs.
                notifyConnectCallbacks(false);
                // Disconnect waiters, including those added by disconnect(), get their success
                // result here.
                notifyDisconnectCallbacks(true);
                connectionGatt.close();
                gatt = null;
                // Dropping cached reads, characteristics and pending operations means a later
                // connection works only from its own discovery.
                readCharacteristicCache.clear();
                characteristicsByUuid.clear();
                operationQueue.clear();

            default:
                break;
        }
    }

    /**
     * An authentication-type failure returns without completing the queue's current operation; per
     * the log, that operation is retried when its timeout ends. Any other status, success or
     * failure, completes it.
     */
    public void handleCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final UUID uuid = characteristic.getUuid();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logger.debug("Wrote characteristic: %s with value %s to device %s", uuid
                    , Arrays.toString(characteristic.getValue())
                    , gatt.getDevice().getAddress()
            );
        } else {
            if (isAuthenticationError(status)) {
                logger.error("Insufficient authentication, bonding will now take place, operation will retry at the end of the timeout");
                return;
            }
            logger.error("Failed to write characteristic %s with status: 0x%x properties: %d permissions: %d",
                    uuid, status, characteristic.getProperties(), characteristic.getPermissions());
        }
        operationQueue.onOperationComplete(status);
    }

    /**
     * Also called for descriptor reads. An authentication-type status leaves the queue operation
     * open, and every other status completes it.
     */
    public void handleDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        logger.debug("%s Descriptor wrote: %s status: 0x%x", getClass().getSimpleName(), descriptor.getUuid(), status);
        if (isAuthenticationError(status)) {
            logger.debug("Insufficient authentication, bonding will now take place");
            return;
        }
        operationQueue.onOperationComplete(status);
    }

    /**
     * Trace: connecting or connected with an empty map queues the callback until discovery ends.
     * Connected with characteristics calls it at once with null. Disconnected or disconnecting
     * starts a new attempt, which also fails any pending disconnect waiters.
     */
    public void connect(ConnectionRequest<ConnectionError> callback) {
        synchronized (this) {
            if (characteristicsByUuid.isEmpty() && (connectionState == BluetoothProfile.STATE_CONNECTING || connectionState == BluetoothProfile.STATE_CONNECTED)) {
                addConnectCallback(callback);
                logger.debug("%s Connect called while connecting or connected {connection state: %d}, but characteristics have not yet been discovered. Adding connection completion callback", getClass().getSimpleName(), connectionState);
            } else if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                logger.debug("%s Already connected, calling connect callback {Name: %s, Address: %s, Bond state: %d}", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
                if (callback != null) {
                    callback.onResult(null);
                }
            } else {
                logger.debug("%s Starting connection process for device {Name: %s, Address: %s, Bond state: %d}", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // The receiver is registered each time a new attempt starts.
                context.registerReceiver(bondStateReceiver, filter);

                connectionState = BluetoothProfile.STATE_CONNECTING;
                addConnectCallback(callback);
                notifyDisconnectCallbacks(false);

                // The link opens later on the handler thread; the outcome arrives through
                // handleServicesDiscovered or a state change.
                connectGatt();
            }
        }
    }

    public void addCharacteristicListener(CharacteristicListener listener) {
        gattCallback.addCharacteristicListener(listener);
    }

    /**
     * On a cache hit only this feature is called, at once, with GATT_SUCCESS and the current gatt.
     * On a miss a read is queued, and its result goes through the gatt callback to every feature
     * for the address.
     */
    public void readOrCacheCharacteristic(AbstractGattFeature feature, UUID uuid) {
        if (readCharacteristicCache.containsKey(uuid)) {
            feature.onCharacteristicRead(gatt, readCharacteristicCache.get(uuid), BluetoothGatt.GATT_SUCCESS);
        } else {
            readCharacteristic(uuid);
        }
    }

    /**
     * Each UUID is handled independently: cached ones answer immediately and the rest are queued
     * in argument order.
     */
    public void readCharacteristics(AbstractGattFeature feature, UUID... uuids) {
        for (UUID uuid : uuids) {
            readOrCacheCharacteristic(feature, uuid);
        }
    }

    /**
     * Sends the value as a one-byte array through writeCharacteristic.
     */
    public void writeByte(UUID uuid, byte value, ConnectionRequest<Integer> callback) {
        writeCharacteristic(uuid, new byte[]{value}, callback);
    }

    /**
     * An unknown UUID gets status 135 synchronously, without touching the queue.
     */
    public void writeCharacteristicFlags(UUID uuid, int flags, int formatType, int offset, ConnectionRequest<Integer> callback) {
        final BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            logger.error("Gatt write error characteristic (%s) could not be found", uuid.toString());
            if (callback != null) callback.onResult(135);
        } else {
            operationQueue.enqueue(new IntWriteOperation(characteristic, flags, formatType, offset, callback));
        }
    }

    public void writeCharacteristicString(UUID uuid, String value, ConnectionRequest<Integer> callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            logger.error("Gatt write error characteristic (%s) could not be found", uuid.toString());
            if (callback != null) callback.onResult(135);
        } else {
            operationQueue.enqueue(new WriteOperation(characteristic, value, callback));
        }
    }

    /**
     * Looks up the map directly rather than through findCharacteristic. An unknown UUID returns
     * 135, and a characteristic lacking the client config descriptor returns GATT_FAILURE; both
     * are reported synchronously.
     */
    public void requestNotification(UUID uuid, boolean enabled, ConnectionRequest<Integer> callback) {
        BluetoothGattCharacteristic characteristic = characteristicsByUuid.get(uuid);
        if (characteristic == null) {
            logger.error("%s Unable to request notification, characteristic not found {characteristic: %s, characteristicsDirectorySize: %d}",
                    getClass().getSimpleName(), uuid, characteristicsByUuid.size());
            if (callback != null) callback.onResult(135);
        } else {
            if (characteristic.getDescriptor(NotificationOperation.CLIENT_CONFIG_UUID) == null) {
                logger.error("%s Null descriptor when requesting notification (%s) to gatt (%s)", getClass().getSimpleName(), uuid, gatt);
                if (callback != null) callback.onResult(BluetoothGatt.GATT_FAILURE);
            } else {
                operationQueue.enqueue(new NotificationOperation(characteristic, enabled, callback));
            }
        }
    }

    /**
     * An unknown UUID gets status 135 synchronously; otherwise the bytes are written through the
     * queue.
     */
    public void writeCharacteristic(UUID uuid, byte[] data, ConnectionRequest<Integer> callback) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            logger.error("%s Unable to write characteristic, characteristic not found {characteristic: %s, characteristicsDirectorySize: %d}",
                    getClass().getSimpleName(), uuid, characteristicsByUuid.size());
            if (callback != null) callback.onResult(135);
        } else {
            operationQueue.enqueue(new WriteOperation(characteristic, data, callback));
        }
    }

    /**
     * False before discovery completes and after any disconnect, since the map is only filled by
     * discovery.
     */
    public boolean hasCharacteristic(UUID uuid) {
        return characteristicsByUuid.containsKey(uuid);
    }

    /**
     * Starts the local disconnect first, then posts the forced discovery loss to the handler.
     */
    public void triggerDiscoveryLost() {
        logger.debug("%s Triggering discovery lost from connected device %s (%s)",
                getClass().getSimpleName(),
                device.getName(),
                device.getAddress()
        );
        disconnect(null);
        notifyDeviceManagerDisconnected();
    }

    /**
     * Only the status reaches the queue; the rssi value goes to features through the gatt
     * callback.
     */
    public void handleRssiRead(BluetoothGatt gatt, int rssi, int status) {
        this.operationQueue.onOperationComplete(status);
    }

    public void handleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final UUID uuid = characteristic.getUuid();
        if (status == BluetoothGatt.GATT_SUCCESS) {
            logger.debug("Read of characteristic completed: %s with value %s from device %s", uuid
                    , Arrays.toString(characteristic.getValue())
                    , gatt.getDevice().getAddress()
            );
            // Only the first successful read per UUID is stored; later reads leave the entry as it
            // is.
            if (!readCharacteristicCache.containsKey(uuid))
                readCharacteristicCache.put(uuid, characteristic);
        } else {
            if (isAuthenticationError(status)) {
                logger.debug("Insufficient authentication, bonding will now take place");
                return;
            }
            logger.error("Failed to read characteristic %s with status: 0x%x properties: %d permissions: %d",
                    uuid, status, characteristic.getProperties(), characteristic.getPermissions());
        }
        // Failures other than authentication-type ones still complete the operation, so the queue
        // moves on.
        operationQueue.onOperationComplete(status);
    }

    /**
     * While connecting or connected, the state becomes disconnected at once, the callback waits
     * for the disconnected event and connect waiters fail. A second call before that event
     * therefore takes the disconnected branch and gets null immediately.
     */
    public void disconnect(ConnectionRequest<ConnectionError> callback) {
        synchronized (this) {
            logger.debug("BLECommunicator Disconnect { connectionState: %s }", connectionState);
            switch (connectionState) {
                case BluetoothProfile.STATE_CONNECTED:
                case BluetoothProfile.STATE_CONNECTING: {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    logger.debug("%s: Initiating disconnect", getClass().getSimpleName());
                    addDisconnectCallback(callback);
                    notifyConnectCallbacks(false);
                    // If connectGatt has not run yet, nothing is disconnected, and the added
                    // callback waits for a later disconnected event.
                    if (gatt == null) {
                        logger.error("%s: BluetoothGatt is null when attempting to call disconnect", getClass().getSimpleName());
                        break;
                    }
                    gatt.disconnect();
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTING: {
                    logger.debug("%s: Disconnect called when already disconnecting", getClass().getSimpleName());
                    addDisconnectCallback(callback);
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTED: {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        }
    }

    /**
     * An unknown UUID is only logged; there is no callback to report it to. Found characteristics
     * are read through the queue with the shared readCallback.
     */
    public void readCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
        if (characteristic == null) {
            logger.error("%s Unable to read characteristic, characteristic not found {characteristic: %s, characteristicsDirectorySize: %d}",
                    getClass().getSimpleName(), uuid, characteristicsByUuid.size());
        } else {
            ReadOperation op = new ReadOperation(characteristic, readCallback);
            operationQueue.enqueue(op);
        }
    }

    /**
     * Logs a missing UUID and returns null; each caller decides what status, if any, to report.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic characteristic = characteristicsByUuid.get(uuid);
        if (characteristic == null) {
            logger.error("BLE Requested characteristic %s not found on device ", uuid.toString());
        }
        return characteristic;
    }

    /**
     * Posted so the device manager is told on the handler thread.
     */
    public void notifyDeviceManagerDisconnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceManager.getDiscoverer().forceDiscoveryLoss(deviceManager);
            }
        });
    }

    public void handleMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        logger.debug("%s onMtuChanged with value %d and status 0x%x", getClass().getSimpleName(), mtu, status);
        // The queue receives the mtu value as its completion argument; the status is only logged.
        this.operationQueue.onOperationComplete(mtu);
    }

    /**
     * Queued like other operations; the callback receives the result.
     */
    public void readRemoteRssi(ConnectionRequest<Integer> callback) {
        RssiOperation request = new RssiOperation(callback);
        this.operationQueue.enqueue(request);
    }

    /**
     * Returns whether the device is fully connected
     */
    public boolean isConnected() {
        // True as soon as the link is up, even before service discovery has filled the
        // characteristic map.
        return connectionState == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Calls BluetoothDevice's non-public removeBond through reflection and ignores its return
     * value. Lookup or invocation failures are only logged.
     */
    public void unpair() {
        logger.debug("%s Attempting to unpair from device %s (%s) bond state is %s", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            logger.debug("%s unable to remove bond fom %s (%s) bond state is %s", getClass().getSimpleName(), device.getName(), device.getAddress(), device.getBondState());
        }
    }

    /**
     * May be null, and onConnectionStateChanged checks for that. Only cancelTimeout is used here.
     */
    protected ConnectionWatchdog watchdog;
}
