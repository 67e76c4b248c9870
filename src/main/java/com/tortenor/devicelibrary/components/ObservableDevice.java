/*
 * Listeners attach either per property name with a java.beans PropertyChangeListener or per
 * component Class through a FeatureCallback, and supports answers per Class.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeListener;

/**
 * Base interface of the component interfaces.
 */
public interface ObservableDevice
{
    /**
     * The listener's type arguments are tied to cl, so a callback registered for one class cannot
     * take another.
     */
    public <T> void registerTypeListener( Class<T> cl, FeatureCallback<T, Class<T>> listener );

    public void addPropertyListener( String propertyName, final PropertyChangeListener listener );

    public DeviceIdentifier getDeviceType();

    public void removePropertyListener( String propertyName, final PropertyChangeListener listener );

    public boolean supports( Class<?> classType );
}
