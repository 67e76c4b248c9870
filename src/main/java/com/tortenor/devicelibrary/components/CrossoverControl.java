/*
 * Declares a byte gain per CrossoverFrequency, with the listed frequencies and the minimum and
 * maximum gain as bytes.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.CrossoverFrequency;

public interface CrossoverControl extends ObservableDevice
{
    byte getGain( CrossoverFrequency frequency );

    void setGain( byte gain, CrossoverFrequency frequency );

    CrossoverFrequency[] getCrossoverFrequencies();

    byte getMinValue();
    byte getMaxValue();
}
