package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface AcknowledgedControl extends ObservableDevice
{
    /**
     * Ends the connection; complete is handed to the communicator's disconnect.
     */
    void disconnect( ConnectionRequest<ConnectionError> complete );
    boolean isConnected();
}
