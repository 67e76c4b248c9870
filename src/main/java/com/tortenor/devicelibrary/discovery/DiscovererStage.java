package com.tortenor.devicelibrary.discovery;

/**
 * Stage of a {@link Discoverer}; a new discoverer starts at STOPPED.
 */
public enum DiscovererStage {
    STOPPED,
    STARTING,
    STARTED,
    STOPPING,
    ERROR
}
