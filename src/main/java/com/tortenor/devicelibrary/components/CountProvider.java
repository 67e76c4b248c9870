package com.tortenor.devicelibrary.components;

public interface CountProvider extends ObservableDevice
{
    /**
     * Same signature as DspSettings.getMaxLowPassFrequency(), so one class can implement both.
     */
    int getCount();
}
