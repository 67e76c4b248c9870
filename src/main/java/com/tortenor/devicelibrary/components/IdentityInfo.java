package com.tortenor.devicelibrary.components;

public interface IdentityInfo extends ObservableDevice
{
    /**
     * Separate from DeviceIdentity, which has the serial, firmware and model strings.
     */
    String getName();
    String getDescription();
}
