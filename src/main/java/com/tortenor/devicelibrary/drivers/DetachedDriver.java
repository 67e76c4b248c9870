package com.tortenor.devicelibrary.drivers;

/**
* A FirmwareDriver that is created without a device.
*/
abstract public class DetachedDriver extends FirmwareDriver
{
    protected DetachedDriver()
    {
        // device stays null unless a subclass assigns the protected field.
        super( null );
    }

    public interface DetachedDriverListener extends FirmwareDriver.Listener
    {

    }

}
