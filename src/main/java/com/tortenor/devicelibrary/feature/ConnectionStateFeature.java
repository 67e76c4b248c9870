package com.tortenor.devicelibrary.feature;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

/**
 * Feature that reports the connection state. It is always supported and needs no initial reads.
 */
public class ConnectionStateFeature extends AbstractGattFeature implements AcknowledgedControl {

    public ConnectionStateFeature(DeviceIdentifier deviceIdentifier, BleCommunicator gattConnection) {
        super(deviceIdentifier, AcknowledgedControl.class, gattConnection);
    }

    /**
     * Notifies listeners of changes to the connection state.
     *
     * @param gatt the GATT the state belongs to
     * @param status the GATT status of the change
     * @param newState the new connection state
     */
    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState){
        // super runs first, so pending reads are reset before listeners hear of the change.
        super.onConnectionStateChanged(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // STATE_DISCONNECTED is reported as isConnected going from true to false.
            // STATE_CONNECTED is reported as the reverse.
            firePropertyBooleanChange("isConnected", true, false);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            firePropertyBooleanChange("isConnected", false, true);
        }
    }

    @Override
    public void disconnect(ConnectionRequest<ConnectionError> listener) {
        // The listener is handed to disconnect, so calling this ends the connection.
        gattConnection.disconnect(listener);
    }

    /**
     * Indicates whether the underlying communicator is connected
     *
     * @return true if the device is connected
     */
    @Override
    public boolean isConnected() {
        // Readiness follows only the link, not pending reads.
        return gattConnection.isConnected();
    }

    /**
     * Indicates if this manager will ever support the 'this' interface
     *
     * @param feature the class of the feature we're probing for support of
     * @return always true
     */
    @Override
    public boolean supports(Class<?> feature) {
        // The connection state feature is tightly coupled with the BleCommunicator implementation and is ready straight away
        return true;
    }

    /**
     * No connection callback is registered and preparePending is never set.
     */
    @Override
    public void initFeature(Class<?> feature) {
        // Don't need to do anything in order to set up the ConnectionState feature
    }
}
