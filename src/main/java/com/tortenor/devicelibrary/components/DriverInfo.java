/*
 * Declares a firmware version string, a build number and the FirmwareDriver for a device.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.drivers.FirmwareDriver;

public interface DriverInfo extends ObservableDevice
{
    String getFirmwareVersion();
    int getBuildNumber();
    FirmwareDriver getDriver();
}
