package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface KeyedSettings extends ObservableDevice
{
    boolean isValidName( String name );

    /**
     * Takes the new name and a completion callback only.
     */
    void rename( String name, ConnectionRequest<ConnectionError> complete );
}
