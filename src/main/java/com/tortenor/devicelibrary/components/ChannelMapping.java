/*
 * Declares per-connector channel routing: each ConnectorType from getSupportedConnectors is given
 * a ChannelMode and read back by connector.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;

public interface ChannelMapping extends ObservableDevice
{
    void setChannelMode( ConnectorType connector, ChannelMode channel );
    ChannelMode getChannelMode( ConnectorType connector );
    ConnectorType[] getSupportedConnectors();
}
