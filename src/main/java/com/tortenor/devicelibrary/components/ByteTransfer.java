/*
 * Declares filter transfer for a device: coefficient bytes are sent under a filter id, and a
 * filter is made active by id, each completing through a ConnectionRequest.
 */
package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface ByteTransfer extends ObservableDevice
{
    public int getActiveFilter();
    public void sendFilterCoefficients( byte[] buffer, int filterId, ConnectionRequest<ConnectionError> complete );
    public void setActiveFilter( int filterId, ConnectionRequest<ConnectionError> complete );
}
