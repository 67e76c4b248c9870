package com.tortenor.devicelibrary.components;

public interface DeviceIdentity extends ObservableDevice
{
    String getName();
    /**
     * The serial number is a String, not a number.
     */
    String getSerialNumber();
    String getModelName();
}
