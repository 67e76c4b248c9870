package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.CrossoverFrequency;

public interface CrossoverControl extends ObservableDevice
{
    /**
     * byte is signed in Java, so values above 127 read back negative.
     */
    byte getCrossover( CrossoverFrequency frequency );

    void setCrossover( byte crossover, CrossoverFrequency frequency );

    CrossoverFrequency[] getCrossoverFrequencies();

    byte getMinValue();
    byte getMaxValue();
}
