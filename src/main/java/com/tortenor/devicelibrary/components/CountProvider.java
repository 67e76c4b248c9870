package com.tortenor.devicelibrary.components;

public interface CountProvider extends ObservableDevice
{
    /**
     * Same signature as DspSettings.getCount(), so one class can implement both.
     */
    int getCount();
}
