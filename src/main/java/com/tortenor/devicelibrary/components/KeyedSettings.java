package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface KeyedSettings extends ObservableDevice
{
    boolean hasKey( String key );

    /**
     * Takes a property name and a completion callback only.
     */
    void setValue( String propertyName, ConnectionRequest<ConnectionError> complete );
}
