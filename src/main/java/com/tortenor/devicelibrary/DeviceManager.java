/*
 * Routes discoveries to grouped Device objects and reports the results to listeners. Discoverers
 * report found, updated and lost discoveries, and each one goes to every factory registered under
 * a feature class that the discovery is an instance of. Factories answer through onCreated and
 * onLost, which add or remove features on the Device found by identifier, creating or dropping
 * that Device as needed. The devices map relies on DeviceIdentifier's loose equals and constant
 * hash, and each Device reports identifier changes back so its key stays current. start and stop
 * switch discoverers on and off, and a discoverer added while started is started at once.
 */
package com.tortenor.devicelibrary;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscovererStage;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import com.tortenor.devicelibrary.feature.DeviceImplementation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceManager implements Device.IdentifierListener, Discoverer.Listener, DeviceImplementation.ImplementationListener
{
    protected Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Every notification loop iterates over a copy of this list, so a listener may add or remove
     * listeners from inside a callback.
     */
    private final List<DeviceManagerListener> listeners = new ArrayList<>();
    /**
     * Each device is stored under its own identifier object. Lookups match any identifier that is
     * equal under DeviceIdentifier's rules.
     */
    private final Map<DeviceIdentifier, Device> devices = new HashMap<>();
    private final List<Discoverer> discoverers = new ArrayList<>();
    /**
     * A factory appears once in the list of each feature class it supports, so it can sit in
     * several lists.
     */
    private final Map<Class<? extends com.tortenor.devicelibrary.discovery.Device>, List<DeviceImplementation>> factories = new HashMap<>();
    private boolean started;

    public interface DeviceManagerListener
    {
        void onStarted(DeviceManager manager);

        void onDeviceAdded(DeviceManager manager, Device device);

        void onDiscovererStateChanged(DeviceManager manager, Discoverer discoverer);

        void onStopped(DeviceManager manager);

        void onDeviceRemoved(DeviceManager manager, Device device);

        void onDeviceUpdated(DeviceManager manager, Device device);
    }

    /**
     * Flattens the per-type lists into distinct factories, removing duplicates by equals; only
     * toString uses it.
     */
    private List<DeviceImplementation> collectFactories() {
        List<DeviceImplementation> result = new ArrayList<>();
        //get factories
        for(List<DeviceImplementation> implementations : factories.values())
        {
            for(DeviceImplementation implementation : implementations)
            {
                if(!result.contains(implementation))
                {
                    result.add(implementation);
                }
            }
        }
        return result;
    }

    public Device getDevice(DeviceIdentifier identifier) {
        return devices.get(identifier);
    }

    /**
     * Does nothing when already started. Otherwise it starts every registered discoverer and then
     * notifies listeners.
     */
    public void start() {
        if(!this.started)
        {
            logger.debug("Starting discovery");
            this.started = true;
            for (Discoverer discoverer : discoverers)
            {
                discoverer.start();
            }

            for(DeviceManagerListener listener : new ArrayList<>(listeners))
            {
                listener.onStarted(this);
            }
        }
    }

    @Override
    public void onDeviceIdentifierChanged(Device device, DeviceIdentifier newIdentifier) {
        // Removes the entry whose key equals the new identifier. When Device.addImplementation is
        // the caller, the device's own identifier object is already the key, so the same device
        // comes back and is put again.
        Device realIdentifiedDevice = devices.remove(newIdentifier);
        if(realIdentifiedDevice == null)
        {
            logger.debug("Ignoring updated identifier call for unknown device: %s", device, newIdentifier);
            return;
        }

        // If a different device matches the new identifier, it is restored under its own
        // identifier and the calling device's entry is left untouched. This way one instance never
        // replaces another in the map.
        if(realIdentifiedDevice == device)
        {
            devices.put(newIdentifier, device);
            logger.debug("Updated identifier for device: %s to: %s", device, newIdentifier);
        }
        else
        {
            devices.put(realIdentifiedDevice.getIdentifier(), realIdentifiedDevice);
            logger.warn("Updated identifier ignored as would replace a device instance! (%s -> %s)", realIdentifiedDevice, device);
        }
    }

    public void addListener(DeviceManagerListener listener)
    {
        // Adding the same listener twice has no effect.
        if(!this.listeners.contains(listener))
        {
            this.listeners.add(listener);
        }
    }

    public void addDiscoverer(Discoverer discoverer)
    {
        if(!this.discoverers.contains(discoverer))
        {
            logger.debug("Adding discoverer: %s", discoverer);
            this.discoverers.add(discoverer);
            // Registers this manager for the discoverer's callbacks. When discovery is already
            // running, the discoverer is started here because start() will not run again.
            discoverer.setListener(this);
            if(started)
            {
                discoverer.start();
            }
        }
    }

    @Override
    public void onDiscoveryMade(Discoverer discoverer, com.tortenor.devicelibrary.discovery.Device device) {
        logger.debug("Discoverer (%s) made discovery: %s", discoverer, device);
        // A factory listed under two feature classes that both match the discovery is called once
        // for each class.
        for (Map.Entry<Class<? extends com.tortenor.devicelibrary.discovery.Device>, List<DeviceImplementation>> entry : factories.entrySet()){
            if(entry.getKey().isInstance(device)){
                for(DeviceImplementation implementation : entry.getValue()){
                    implementation.onDiscoveryMade(device);
                }
            }
        }
    }

    @Override
    public void onStageChanged(Discoverer discoverer, DiscovererStage state) {
        logger.debug("Discoverer (%s) changed state: %s", discoverer, state);
        for (DeviceManagerListener listener:  new ArrayList<>(this.listeners)) {
            listener.onDiscovererStateChanged(this, discoverer);
        }
    }

    public void addFactory(DeviceImplementation factory)
    {
        logger.debug("Adding implementation factory: %s", factory);
        // There is no duplicate check, so adding a factory twice lists it twice per type and
        // doubles its callbacks.
        for(Class<? extends com.tortenor.devicelibrary.discovery.Device> type : factory.getSupportedFeatures()) {
            List<DeviceImplementation> implementations = factories.get(type);
            if(implementations == null)
            {
                implementations = new ArrayList<>();
                factories.put(type, implementations);
            }
            implementations.add(factory);
        }

        // Makes this manager the target of the factory's onCreated and onLost reports.
        factory.setListener(this);
    }

    @Override
    public void onLost(DeviceImplementation factory, DeviceFeature implementation) {
        logger.debug("Implementation lost: %s", implementation);
        // The device is found through the lost feature's own identifier; if no device matches, the
        // call does nothing.
        DeviceIdentifier identifier = implementation.getDeviceType();
        Device device = devices.get(identifier);
        if(device != null) {
            device.removeImplementation(implementation);
            // A device that still has features, or that is expecting a loss, only triggers an
            // update. Otherwise it leaves the map and listeners are told it was removed.
            if (device.isPresent())
            {
                logger.debug("Device still present after losing implementation: %s", device);

                for(DeviceManagerListener listener : new ArrayList<>(listeners))
                {
                    listener.onDeviceUpdated(this, device);
                }
            }
            else
            {
                logger.debug("Device lost after losing implementation: %s", device);
                devices.remove(identifier);

                for(DeviceManagerListener listener : new ArrayList<>(listeners))
                {
                    listener.onDeviceRemoved(this, device);
                }
            }
        }
    }

    @Override
    public void onCreated(DeviceImplementation factory, DeviceFeature[] implementations)
    {
        // The array must hold at least one element. When the first element is null, the batch is
        // logged and dropped.
        if(implementations[0] == null)
        {
            logger.error("implementations created but first element was null %s from factory %s", Arrays.toString(implementations), factory);
            return;
        }

        // the identifier of the first implementation is used for the whole batch
        DeviceIdentifier identifier = implementations[0].getDeviceType();
        Device device = devices.get(identifier);
        // A new Device starts with an empty identifier and is stored under that object.
        // addImplementation then fills it in place and reports the change, which re-keys the entry
        // through onDeviceIdentifierChanged.
        boolean created = device == null;
        if(created)
        {
            device = new Device(this);
            device.setListener(this);
            devices.put(device.getIdentifier(), device);
        }

        logger.debug("Adding %d implementations: %s", implementations.length, Arrays.toString(implementations));
        for(DeviceFeature implementation : implementations)
        {
            device.addImplementation(implementation);
        }

        // Which event listeners receive depends only on whether the device existed before this
        // batch.
        if(created)
        {
            logger.debug("Created implementations were for new device: %s", device);
            List<DeviceManagerListener> listeners = new ArrayList<>(this.listeners);
            for(DeviceManagerListener listener : listeners)
            {
                listener.onDeviceAdded(this, device);
            }
        }
        else
        {
            logger.debug("Created implementations were for existing device: %s", device);
            List<DeviceManagerListener> listeners = new ArrayList<>(this.listeners);
            for(DeviceManagerListener listener : listeners)
            {
                listener.onDeviceUpdated(this, device);
            }
        }
    }

    public void stop() {
        // Mirrors start and does nothing unless started; devices already known stay in the map.
        if(this.started) {
            logger.debug("Stopping discovery");
            this.started = false;
            for (Discoverer discoverer : discoverers) {
                discoverer.stop();
            }

            for (DeviceManagerListener listener : new ArrayList<>(listeners)) {
                listener.onStopped(this);
            }
        }
    }

    @Override
    public void onDiscoveryLost(Discoverer discoverer, com.tortenor.devicelibrary.discovery.Device device) {
        logger.debug("Discoverer (%s) lost discovery: %s", discoverer, device);

        // Uses the same dispatch by class as onDiscoveryMade, telling each matching factory the
        // discovery is gone.
        for (Map.Entry<Class<? extends com.tortenor.devicelibrary.discovery.Device>, List<DeviceImplementation>> entry : factories.entrySet()){
            if(entry.getKey().isInstance(device)){
                for(DeviceImplementation factory : entry.getValue()) {
                    factory.onDiscoveryLost(device);
                }
            }
        }
    }

    public void removeListener(DeviceManagerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onDiscoveryUpdated(Discoverer discoverer, com.tortenor.devicelibrary.discovery.Device device) {
        logger.verbose("Discoverer (%s) updated discovery: %s", discoverer, device);

        for (Map.Entry<Class<? extends com.tortenor.devicelibrary.discovery.Device>, List<DeviceImplementation>> entry : factories.entrySet()){
            if(entry.getKey().isInstance(device)) {
                for (DeviceImplementation implementation : entry.getValue()) {
                    implementation.onDiscoveryUpdated(device);
                }
            }
        }
    }

    /**
     * Fills a presized array in the map's iteration order, which HashMap does not fix.
     */
    public Device[] getDevices() {
        Device[] result = new Device[devices.size()];
        return devices.values().toArray(result);
    }

    public String toString() {
        // Counts distinct factories, since one factory can appear under several feature classes.
        List<DeviceImplementation> factories = collectFactories();

        return String.format(Locale.getDefault(),
                "DeviceManager with %d discoverers (%s) and %d implementation factories (%s)",
                discoverers.size(), discoverers, factories.size(), factories);
    }
}
