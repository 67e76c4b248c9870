/*
 * Declares enabled and configured flags and a reset, plus measurement mode, coefficient bytes and
 * a float gain that report completion or a ConnectionError through ConnectionRequest.
 */
package com.tortenor.devicelibrary.components;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;

public interface ToggleControl extends ObservableDevice
{
    /**
     * Unlike setMeasurementModeEnabled, this setter takes no completion callback.
     */
    void setEnabled( boolean enabled );

    void setMeasurementModeEnabled( boolean enabled, ConnectionRequest<ConnectionError> complete );

    void sendCoefficients( byte[] data, ConnectionRequest<ConnectionError> complete );

    /**
     * The gain is a float here, while DspSettings.setLowPassFrequency takes an int.
     */
    void setGain( float volume, ConnectionRequest<ConnectionError> complete );

    boolean isEnabled();

    boolean isConfigured();

    void reset();
}
