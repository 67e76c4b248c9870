package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.ConnectorType;

public interface DspSettings extends ObservableDevice
{
    /**
     * Delay, level and phase are signed bytes, so values above 127 read back negative.
     */
    public byte getDelay( ConnectorType connector );
    public void setDelay( byte delay, ConnectorType connector );
    /**
     * setGain has no getter, and setTrim's parameter is also named gain.
     */
    public void setGain( int gain );
    public void setEnabled( boolean enabled );
    public boolean isEnabled();
    public byte getLevel( ConnectorType connector );
    public int getFrequency();
    public void setFrequency( int frequency );
    public byte getPhase( ConnectorType connector );
    public int getTrim();
    public void setTrim( int gain );
    public int getCount();
    public int[] getCurve();
    public int getMode();

    public int[] getValues();
    public int getIndex();
}
