package com.tortenor.devicelibrary.discovery;

/**
 * Base of one sighting made by a {@link Discoverer}. Factories are registered per subclass of it.
 */
public abstract class Device {
}
