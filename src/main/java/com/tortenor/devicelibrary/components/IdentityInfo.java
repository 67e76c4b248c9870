package com.tortenor.devicelibrary.components;

public interface IdentityInfo extends ObservableDevice
{
    /**
     * Separate from DeviceIdentity, which has the name, serial and model strings.
     */
    String getMacAddress();
    String getSerialNumber();
}
