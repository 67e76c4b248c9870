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
     * setGain has no getter.
     */
    public void setGain( int gain );
    public void setEnabled( boolean enabled );
    public boolean isEnabled();
    public byte getMaxTrim( ConnectorType connector );
    public int getFrequency();
    public void setPhase( int phase );
    public byte getTrim( ConnectorType connector );
    public int getSlope();
    public void setSlope( int slope );
    public int getCount();
    public int[] getSupportedPhases();
    public int getPhase();

    public int[] getSupportedSlopes();
    public int getIndex();
}
