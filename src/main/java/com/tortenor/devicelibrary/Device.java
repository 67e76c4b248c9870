/*
 * Groups the features (DeviceFeature objects) of one physical device and keeps a merged
 * DeviceIdentifier built from each feature's device type. Each feature is indexed under every
 * class in its type hierarchy, and each of those lists is sorted by descending priority, so
 * getImplementation returns the highest-priority match. Identifier changes go to a single
 * IdentifierListener, which DeviceManager uses to re-key its device map. A device counts as
 * present while any feature remains, or while the expected-loss or retained flag is set.
 */
package com.tortenor.devicelibrary;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.components.ObservableDevice;
import com.tortenor.devicelibrary.discovery.TypeHierarchy;
import com.tortenor.devicelibrary.feature.DeviceFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Device implements DeviceFeature.ExpectLossListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    interface IdentifierListener
    {
        void onDeviceIdentifierChanged(Device device, DeviceIdentifier newIdentifier);
    }

    /**
     * Maps each class or interface a feature belongs to onto the features registered under it.
     * Lists are created on demand and stay in the map after they are emptied.
     */
    private Map<Class<?>, List<DeviceFeature>> implementations = new HashMap<>();
    /**
     * addImplementation changes this object in place, while resetIdentifier replaces it with a new
     * one. The device's equals and hashCode both delegate to it.
     */
    private DeviceIdentifier identifier = new DeviceIdentifier();

    private DeviceManager manager;

    private boolean retained;
    /**
     * Set by onExpectLoss and cleared by the next addImplementation. While it is set, isPresent
     * reports true even when no features remain.
     */
    private boolean expectingLoss;

    private IdentifierListener listener;

    public Device() {
        this(null);
    }

    public Device(DeviceManager manager) {
        this.manager = manager;
    }

    /**
     * With create false, a type that was never registered gives null, which callers must check.
     */
    private List<DeviceFeature> getImplementationList(Class<?> type, boolean create) {
        List<DeviceFeature> list = implementations.get(type);
        if(create && list == null)
        {
            list = new ArrayList<>();
            implementations.put(type, list);
        }
        return list;
    }

    private List<DeviceFeature> getImplementations(Class<?> type) {
        return getImplementationList(type, false);
    }

    public DeviceManager getManager() {
        return manager;
    }

    /**
     * Only the first list entry is checked, which addImplementation's ordering makes the
     * highest-priority feature. Returns null when nothing is registered for the type.
     */
    public <T extends ObservableDevice> T getImplementation(Class<T> type)
    {
        List<DeviceFeature> list = getImplementations(type);
        if(list==null || list.isEmpty())
            return null;

        Object first = list.get(0);

        if(type.isInstance(first))
            return type.cast(first);

        return null;
    }

    public void setListener(IdentifierListener listener) {
        this.listener = listener;
    }

    public void addImplementation(DeviceFeature implementation)
    {
        logger.debug("Adding implementation: %s", implementation);
        // A new feature arriving ends any expected-loss period.
        expectingLoss = false;

        DeviceIdentifier type = implementation.getDeviceType();
        if(type != null)
        {
            Map<String, String> heldValues = identifier.getValues();
            Map<String, String> newValues = type.getValues();

            // Merges only when the feature brings at least one key the identifier lacks. For held
            // keys {a, b} and new keys {a}, nothing changes and no event fires, even if the value
            // for a differs.
            if(!heldValues.keySet().containsAll(newValues.keySet()))
            {
                // Changing the object in place keeps it usable as the manager's map key, because
                // DeviceIdentifier.hashCode is constant.
                identifier.putAll(type.getValues());

                if(listener!=null)
                    listener.onDeviceIdentifierChanged(this, identifier);
            }
        }

        for(Class<?> supportedType : TypeHierarchy.getHierarchy(implementation.getClass()))
        {
            List<DeviceFeature> list = getImplementationList(supportedType, true);
            // A feature already listed under a type is not added again.
            if(!list.contains(implementation)) {
                int priority = implementation.getPriority(supportedType);
                // keep the list ordered by descending priority
                int index = 0;
                // The scan stops at the first entry whose priority is at most the new one. With
                // priorities [5, 3, 1], a new feature of priority 3 lands at index 1, ahead of the
                // existing 3.
                for(int ilen = list.size(); index < ilen; index++) {
                    DeviceFeature current = list.get(index);
                    if(current.getPriority(supportedType) <= priority) {
                        break;
                    }
                }
                list.add(index, implementation);
            }
        }

        // Registers this device for expect-loss callbacks and as the feature's registry;
        // removeImplementation clears both.
        implementation.setExpectLossListener(this);
        implementation.setRegistry(this);
    }

    /**
     * Rebuilds the identifier from all current features and reports the new object, whereas
     * addImplementation reports the same instance after changing it.
     */
    public void onIdentifierUpdated(DeviceFeature implementation, DeviceIdentifier identifier) {
        resetIdentifier();

        if(listener!=null)
            listener.onDeviceIdentifierChanged(this, getIdentifier());
    }

    public DeviceIdentifier getIdentifier() {
        return identifier;
    }

    /**
     * Package-private; DeviceManager.onLost calls it and then asks isPresent whether the device
     * survives.
     */
    void removeImplementation(DeviceFeature implementation)
    {
        logger.debug("Removing implementation: %s", implementation);
        for(Class<?> supportedType : TypeHierarchy.getHierarchy(implementation.getClass()))
        {
            List<DeviceFeature> list = getImplementations(supportedType);
            if(list != null)
            {
                list.remove(implementation);
            }
        }

        implementation.setExpectLossListener(null);
        implementation.setRegistry(null);
    }

    public boolean hasImplementation(Class<? extends ObservableDevice> type)
    {
        if(type != null)
        {
            List<DeviceFeature> list = getImplementations(type);
            return list !=null && !list.isEmpty();
        }
        return false;
    }

    public void resetIdentifier() {

        logger.debug("Resetting device identifier for %s", this);

        // The fresh object replaces the old one, so the manager's map keeps the old instance as
        // key until the listener call in onIdentifierUpdated re-keys it.
        identifier = new DeviceIdentifier();

        // Iterates over a copy of the lists. A feature listed under several types is merged once
        // per list, which only rewrites the same values.
        List<List<DeviceFeature>> implementationLists = new ArrayList<>(implementations.values());
        for(List<DeviceFeature> list : implementationLists) {
            for(DeviceFeature implementation : list)
            {
                DeviceIdentifier type = implementation.getDeviceType();
                if(type != null)
                    identifier.putAll(type.getValues());
            }
        }
    }

    @Override
    public void onExpectLoss(DeviceFeature implementation) {
        logger.debug("Device set expect loss of features");
        expectingLoss = true;
    }

    /**
     * Emptied lists stay in the map, so each list's contents are checked rather than the map's
     * size.
     */
    public boolean hasImplementations() {
        List<List<DeviceFeature>> implementationLists = new ArrayList<>(implementations.values());

        for(List<DeviceFeature> list : implementationLists)
            if(!list.isEmpty())
            {
                return true;
            }

        return false;
    }

    public String toString() {
        return String.format(Locale.getDefault(), "Device (%s) with features: %s", identifier, implementations);
    }

    /**
     * Package-private; after a feature is lost, DeviceManager uses it to choose between an update
     * event and a removal.
     */
    boolean isPresent() {
        if(retained || expectingLoss)
        {
            logger.debug("Device is present because of retain or expected loss: (Retained: %b), (ExpectingLoss: %b)", retained, expectingLoss);
            return true;
        }

        return hasImplementations();
    }

    /**
     * Two devices are equal when their identifiers are equal under DeviceIdentifier's rules, so
     * two devices that share one identifier value match.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o instanceof Device)
        {
            Device device = (Device)o;
            return identifier.equals(device.getIdentifier());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
