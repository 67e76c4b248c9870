/*
 * Receives platform GATT callbacks for one device address and fans them out. The communicator goes
 * first, so its queue and cache are updated before anyone else sees the event. Connection state
 * changes then go to the connection listeners, characteristic changes to the characteristic
 * listeners, and most events finally go to the features the registry lists for the address.
 * Service discovery and descriptor events go only to the communicator, so the BleCommunicator
 * constructor's setCommunicator call is needed before the queue can progress.
 */
package com.tortenor.devicelibrary.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;
import com.tortenor.devicelibrary.gatt.callback.RemoteRssiListener;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.feature.AbstractFeatureManager;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceGattCallback extends BluetoothGattCallback {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private BleCommunicator communicator;
    private final AbstractFeatureManager deviceRegistry;
    private final String address;
    /**
     * Order matters: setCommunicator puts the communicator at index 0, so its state is updated
     * before other listeners run.
     */
    private final List<RemoteRssiListener> connectionListeners ;
    private final List<CharacteristicListener> characteristicListeners;

    public BleDeviceGattCallback(AbstractFeatureManager registry, String address) {
        this.deviceRegistry = registry;
        this.address = address;
        connectionListeners = new ArrayList<>();
        characteristicListeners = new ArrayList<>();
    }

    /**
     * Duplicates are skipped, but null is accepted here; the dispatch loop skips null entries.
     */
    public void addCharacteristicListener(CharacteristicListener listener) {
        if(!characteristicListeners.contains(listener)) {
            characteristicListeners.add(listener);
        }
    }

    /**
     * The discoverer hears of connection state changes, so a disconnect refreshes its last-seen
     * time.
     */
    public void setDiscoverer(BLEDiscoverer discoverer) {
        addConnectionListener(discoverer);
    }

    /**
     * Ignores null and listeners already present.
     */
    public void addConnectionListener(RemoteRssiListener connectionListener) {
        if(!connectionListeners.contains(connectionListener) && connectionListener != null) {
            connectionListeners.add(connectionListener);
        }
    }

    public void setCommunicator(BleCommunicator communicator) {
        this.communicator = communicator;
        if(!connectionListeners.contains(communicator)) {
            // Inserted at the front rather than appended. Setting the same communicator twice does
            // not add it again.
            connectionListeners.add(0, communicator);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for(CharacteristicListener listener : characteristicListeners) {
            if(listener != null) {
                listener.onCharacteristicChanged(gatt, characteristic);
            }
        }
        // Features are looked up on every event, so registry changes take effect at once; a null
        // array means none are registered.
        AbstractGattFeature[] features = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        if(features != null) {
            for(AbstractGattFeature feature : features){
                if(feature != null) {
                    feature.onCharacteristicChanged(gatt, characteristic);
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(communicator != null) {
            // The communicator runs first, so the read cache and queue are updated before features
            // see the value.
            communicator.handleCharacteristicRead(gatt, characteristic, status);
        }
        AbstractGattFeature[] featureDirectory = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        // A missing feature array is logged, but the communicator has already handled the read.
        if(featureDirectory == null) {
            logger.error("BleDeviceGattCallback no implementations to notify of onCharacteristicRead");
            return;
        }
        for(AbstractGattFeature feature : featureDirectory){
            if(feature != null) {
                feature.onCharacteristicRead(gatt, characteristic, status);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(communicator != null) {
            communicator.handleCharacteristicWrite(gatt, characteristic, status);
        }
        AbstractGattFeature[] featureDirectory = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        if(featureDirectory == null) {
            logger.error("BleDeviceGattCallback no implementations to notify of onCharacteristicWrite");
            return;
        }
        if(featureDirectory != null) {
            for(AbstractGattFeature feature : featureDirectory){
                if(feature != null) {
                    feature.onCharacteristicWrite(gatt, characteristic, status);
                }
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        for(RemoteRssiListener listener : connectionListeners) {
            if(listener != null) {
                // Each listener, communicator first, sees the change before the features do.
                listener.onConnectionStateChanged(gatt, status, newState);
            }
        }
        AbstractGattFeature[] features = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        if(features != null) {
            for (AbstractGattFeature feature : features) {
                if (feature != null) {
                    feature.onConnectionStateChanged(gatt, status, newState);
                }
            }
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if(communicator != null) {
            // Descriptor reads share the write handler, so they complete the current queue
            // operation in the same way.
            communicator.handleDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if(communicator != null) {
            communicator.handleDescriptorWrite(gatt, descriptor, status);
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if(communicator != null) {
            // The communicator completes the MTU operation in the queue before features are told.
            communicator.handleMtuChanged(gatt, mtu, status);
        }
        AbstractGattFeature[] features = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        if(features != null) {
            for(AbstractGattFeature feature : features){
                if(feature != null) {
                    feature.onMtuChanged(gatt, mtu, status);
                }
            }
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if(communicator != null) {
            // The communicator completes the RSSI operation; features receive the rssi value
            // itself.
            communicator.handleRssiRead(gatt, rssi, status);
        }
        AbstractGattFeature[] features = (AbstractGattFeature[]) deviceRegistry.getFeatures(address);
        if(features != null) {
            for (AbstractGattFeature feature : features) {
                if (feature != null) {
                    feature.handleRssiRead(gatt, rssi, status);
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if(communicator != null) {
            // Only the communicator is told; it fills its characteristic map and releases connect
            // callbacks.
            communicator.handleServicesDiscovered(gatt, status);
        }
    }

}
