package com.tortenor.devicelibrary.components;

public interface IntReader extends ObservableDevice
{
    /**
     * Plain int value, unlike the byte returned by LevelSource.getErrorMask().
     */
    int getValue();
}
