/*
 * Declares DSP settings: a byte trim per ConnectorType with its minimum and maximum, and a
 * low-pass filter with an on/off state and a frequency between two getters.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.ConnectorType;

public interface DspSettings extends ObservableDevice
{
    /**
     * The trim and its bounds are signed bytes, so values above 127 read back negative.
     */
    public byte getMinTrim( ConnectorType connector );
    public void setTrim( byte trim, ConnectorType connector );
    /**
     * Accepts getMinLowPassFrequency to getMaxLowPassFrequency inclusive.
     */
    public void setLowPassFrequency( int lowPassFrequency );
    public void setLowPassEnabled( boolean enabled );
    public boolean isLowPassEnabled();
    public byte getMaxTrim( ConnectorType connector );
    public int getLowPassFrequency();
    /**
     * Phase and slope are set as plain ints; getSupportedPhases and getSupportedSlopes list the
     * values the device offers.
     */
    public void setPhase( int phase );
    public byte getTrim( ConnectorType connector );
    public int getSlope();
    public void setSlope( int slope );
    public int getMaxLowPassFrequency();
    public int[] getSupportedPhases();
    public int getPhase();

    public int[] getSupportedSlopes();
    public int getMinLowPassFrequency();
}
