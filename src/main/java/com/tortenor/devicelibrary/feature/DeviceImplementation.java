package com.tortenor.devicelibrary.feature;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.discovery.Device;

import java.util.List;
import java.util.Locale;

/**
 * Base for code that manages devices and reports the features it creates or loses to a single
 * listener.
 */
public abstract class DeviceImplementation {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Called when a device is discovered; builds the features if this implementation manages it
     *
     * @param identifier The device
     * @return true if features were built for this device, or false if not (callers ignore it)
     */
    public abstract boolean onDiscoveryMade(Device identifier);

    public abstract List<Class<? extends Device>> getSupportedFeatures();

    /**
     * Called when a device is lost; tears down the features built for it
     *
     * @param deviceIdentifier The device
     */
    public abstract void onDiscoveryLost(Device deviceIdentifier);

    /**
     * Called when a device's scan record or RSSI is updated; passes them to its features
     *
     * @param deviceIdentifier The device updated
     */
    public abstract void onDiscoveryUpdated(Device deviceIdentifier);

    /**
     * Only one listener is held. setListener replaces any earlier one, and null stops the reports.
     */
    private ImplementationListener listener;

    @Override
    public String toString() {
        // The text depends on the subclass's getSupportedFeatures at the moment toString is
        // called.
        return String.format(Locale.getDefault(), "%s supporting: %s", getClass().getSimpleName(), getSupportedFeatures());
    }

    public interface ImplementationListener {
        /**
         * Callback when the implementation loses a device feature
         *
         * @param implementation The relevant implementation
         * @param feature        The feature lost
         */
        void onLost(DeviceImplementation implementation, DeviceFeature feature);

        /**
         * Callback when the implementation creates device features
         *
         * @param implementation The relevant implementation
         * @param feature        The features created
         */
        void onCreated(DeviceImplementation implementation, DeviceFeature[] feature);
    }

    /**
     * Called by the implementation when a feature it manages is lost
     *
     * @param feature The feature that was lost
     */
    protected void notifyLost(DeviceFeature feature) {
        logger.debug("%s: Raising implementation lost: %s", getClass().getSimpleName(), feature);
        // Without a listener, the loss is only logged.
        if (listener != null) {
            listener.onLost(this, feature);
        }
    }

    /**
     * Sets the listener for informing subscribers when features are lost or created
     *
     * @param mixinListener The listener to pass back events to
     */
    public void setListener(ImplementationListener mixinListener) {
        listener = mixinListener;
    }

    /**
     * Called by the implementation when it creates features
     *
     * @param feature The features created
     */
    protected void notifyCreated(DeviceFeature[] feature) {
        logger.debug("%s: Raising implementation created: %s", getClass().getSimpleName(), feature);
        // Without a listener, the created features are only logged.
        if (listener != null) {
            listener.onCreated(this, feature);
        }
    }
}
