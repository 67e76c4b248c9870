package com.tortenor.devicelibrary.discovery;

import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.feature.DeviceImplementation;

/**
 * Holds the discoverer, implementation and device manager used for discovery.
 */
public final class DiscoveryHelper {
    private final Discoverer transport;
    private final DeviceImplementation implementation;
    private final DeviceManager environment;

    private DiscoveryHelper(Discoverer transport, DeviceImplementation implementation, DeviceManager environment) {
        this.transport = transport;
        this.implementation = implementation;
        this.environment = environment;
    }

    /**
     * Set once by init and never replaced afterwards.
     */
    private static DiscoveryHelper instance;

    /**
     * Get the singleton instance of DiscoveryHelper.
     * <p/>
     * {@link #init(Discoverer, DeviceImplementation, DeviceManager)} must be called before getInstance() is used,
     * otherwise an exception is thrown.
     */
    public static DiscoveryHelper getInstance() {
        // Throws until init has run at least once.
        if (instance == null) {
            throw new RuntimeException("DiscoveryHelper had not been initialised. Call init passing in context");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance. Later calls ignore their arguments and return that
     * first instance.
     */
    public static DiscoveryHelper init(Discoverer transport, DeviceImplementation implementation, DeviceManager environment) {
        // Locking on the class stops two concurrent first calls from creating two instances.
        synchronized (DiscoveryHelper.class) {
            if (instance == null) {
                instance = new DiscoveryHelper(transport, implementation, environment);
            }
        }
        return instance;
    }

    public Discoverer getTransport() {
        return transport;
    }

    public DeviceImplementation getImplementation() {
        return implementation;
    }

    public DeviceManager getEnvironment() {
        return environment;
    }
}
