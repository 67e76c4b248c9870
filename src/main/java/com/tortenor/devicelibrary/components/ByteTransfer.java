package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface ByteTransfer extends ObservableDevice
{
    public int getBufferSize();
    /**
     * Completion and errors come back through complete, not through a return value.
     */
    public void sendBytes( byte[] buffer, int length, ConnectionRequest<ConnectionError> complete );
    public void requestBytes( int length, ConnectionRequest<ConnectionError> complete );
}
