package com.tortenor.devicelibrary.feature;

import com.device.feature.callback.FeatureCallback;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ObservableDevice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The base Feature
 * <p>
 * Base class for device features. It keeps the priorities registered per feature, the callbacks
 * waiting for a feature to become ready, and the property change listeners.
 * </p>
 */
public abstract class DeviceFeature implements ObservableDevice {

    /**
     * Set through setRegistry; it is null until then, and getRegistry returns whatever was last
     * set.
     */
    private Device registry;

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Listener which is told when a feature expects a loss of features.
     */
    public interface ExpectLossListener {
        void onExpectLoss(DeviceFeature who);
    }

    private ExpectLossListener lossListener;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Holds one priority per feature type. A later setPriority for the same type replaces the
     * earlier one.
     */
    private final Map<Class<?>, Integer> priorities = new HashMap<>();

    /**
     * Holds the callbacks waiting for each feature type, in registration order, until notifyReady
     * is called for that exact type.
     */
    private final Map<Class<?>, List<FeatureCallback>> pendingCallbacks = new HashMap<>();

    // Hands this instance to the callback if it is of the requested type, otherwise null
    private <T> void deliverTo(Class<T> featureType, FeatureCallback<T, Class<T>> callback) {
        if (callback != null) {
            // The callback always receives the requested type. The instance is null when this
            // object is not of that type, so receivers must check it.
            callback.onComplete(featureType.isInstance(this) ? (T)this : null, featureType);
        }
    }

    /**
     * Set the priority of this feature for the given feature type
     *
     * @param highPriority The priority to register
     * @param featureToSet Whose priority to set
     */
    protected void setPriority(int highPriority, Class<?> featureToSet) {
        logger.debug("%s: Registering priority %d for feature %s", getClass().getSimpleName(), highPriority,
            featureToSet.getSimpleName());
        priorities.put(featureToSet, highPriority);
    }

    public void setRegistry(Device device) {
        registry = device;
    }

    /**
     * Set the listener which is told when this feature expects a loss of features.
     *
     * @param listener An existing {@link ExpectLossListener}
     */
    public void setExpectLossListener(ExpectLossListener listener) {
        lossListener = listener;
    }

    /**
     * Delivers the feature at once if it is supported, otherwise queues the callback until the
     * feature is ready and initialises the feature.
     */
    @Override
    public <T> void registerTypeListener(Class<T> featureType, FeatureCallback<T, Class<T>> callback) {
        // A type that is already supported is answered at once and is never queued.
        if (supports(featureType)) {
            if (callback != null) {
                deliverTo(featureType, callback);
            }
        } else {
            if (callback != null) {
                // The list for a type is created the first time a callback waits on it. A null
                // callback is not queued but still triggers initialisation.
                List<FeatureCallback> callbacks = pendingCallbacks.get(featureType);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    pendingCallbacks.put(featureType, callbacks);
                }
                callbacks.add(callback);
            }
            // This runs on every request for an unsupported type, even when callbacks are already
            // waiting, so it can be called more than once for the same type.
            initFeature(featureType);
        }
    }

    /**
     * Passes a property change event to all registered listeners.
     *
     * @param property The property name that has changed
     * @param oldValue The previous value of the property
     * @param newValue The new value of that property
     */
    protected void firePropertyChange(String property, int oldValue, int newValue) {
        // PropertyChangeSupport sends nothing when the old and new values are equal; for example,
        // old 3 and new 3 give no event.
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Sends an indexed property change event to all listeners
     *
     * @param property The name of the indexed property to change
     * @param index    The index of the property to change
     * @param oldValue The previous integer value of the property
     * @param newValue The new integer value of that property
     */
    protected void fireIndexedChange(String property, int index, int oldValue, int newValue) {
        changeSupport.fireIndexedPropertyChange(property, index, oldValue, newValue);
    }

    /**
     * Sends an indexed property change event to all listeners
     *
     * @param property The name of the indexed property to change
     * @param index    The index of the property to change
     * @param oldValue The previous value of the property
     * @param newValue The new value of that property
     */
    protected void fireIndexedObjectChange(String property, int index, Object oldValue,
        Object newValue) {
        changeSupport.fireIndexedPropertyChange(property, index, oldValue, newValue);
    }

    /**
     * Adds a property change listener for the given property name
     *
     * @param key      The name of the property to listen out for
     * @param listener The listener
     */
    @Override
    public void addPropertyListener(String key, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(key, listener);
    }

    /**
     * Passes a property change event to all registered listeners.
     *
     * @param property The property name that has changed
     * @param oldValue The previous value of the property
     * @param newValue The new value of that property
     */
    protected void firePropertyObjectChange(String property, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Passes a property change event to all registered listeners.
     *
     * @param property The property name that has changed
     * @param oldValue The previous value of the property
     * @param newValue The new value of that property
     */
    protected void firePropertyBooleanChange(String property, boolean oldValue, boolean newValue) {
        // The same rule applies here, so false to false sends no event.
        changeSupport.firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Initialise a feature which is requested but not yet supported
     *
     * @param featureType The requested feature
     */
    protected abstract void initFeature(Class<?> featureType);

    /**
     * Removes a property change listener for the given property name
     *
     * @param key      The name of the property to no longer listen out for
     * @param listener The listener to remove
     */
    @Override
    public void removePropertyListener(String key, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(key, listener);
    }

    /**
     * Determines if there are any listeners of a particular key name
     *
     * @param key The name of the key to check for
     * @return true if anyone is listening out for it
     */
    protected boolean hasListeners(String key) {
        // This is also true when a listener was added for all properties, not only for this key.
        return changeSupport.hasListeners(key);
    }

    /**
     * Test for the priority of this feature
     *
     * @param featureToCheckFor What feature you're wondering the priority of
     * @return The registered priority, or 200 if none was registered
     */
    public int getPriority(Class<?> featureToCheckFor) {
        Integer pref = priorities.get(featureToCheckFor);
        if (pref == null) {
            // 200 is returned for any type that was never given a priority through setPriority.
            return 200;
        }

        return pref;
    }

    /**
     * Delivers the readied feature to all callbacks waiting for it and clears them.
     */
    protected <T> void notifyReady(Class<T> readiedClass) {
        logger.debug("Raising feature %s ready for %s", readiedClass, this);
        // Only callbacks queued under this exact class are served. A subclass or superclass is a
        // different key.
        List<FeatureCallback> callbacks = pendingCallbacks.get(readiedClass);
        if (callbacks == null) {
            return;
        }
        for (FeatureCallback callback : callbacks) {
            deliverTo(readiedClass, callback);
        }
        // The list is removed after delivery so each waiting callback is called only once. Later
        // requests go through registerTypeListener again.
        pendingCallbacks.remove(readiedClass);
    }

    public Device getRegistry() {
        return registry;
    }

    /**
     * Tells the expect-loss listener, if any, that features of this device are about to be lost.
     */
    protected void raiseExpectLoss() {
        logger.debug("Raising expect loss of features for %s", this);
        // With no listener set, the expected loss is only logged.
        if (lossListener != null) {
            lossListener.onExpectLoss(this);
        }
    }

    /**
     * Checks to see if anything is listening for property changes
     *
     * @return true if there are property change listeners on the current class
     */
    protected boolean hasPropertyListeners() {
        // Listeners for all properties and listeners added for a single key are counted alike.
        return changeSupport.getPropertyChangeListeners().length != 0;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s with identifier: %s", getClass().getSimpleName(), getDeviceType());
    }
}
