package com.tortenor.devicelibrary.components;

public interface DeviceIdentity extends ObservableDevice
{
    String getSerialNumber();
    /**
     * The firmware version is a String, not a number.
     */
    String getFirmwareVersion();
    String getModelName();
}
