package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface AcknowledgedControl extends ObservableDevice
{
    /**
     * A single listener is set here, not added or removed.
     */
    void setDeviceStateListener( ConnectionRequest<ConnectionError> deviceStateListener );
    boolean isReady();
}
