/*
 * Maps a SoundPreset to each ConnectorType, with a setter and a getter keyed by connector.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.types.SoundPreset;

public interface PresetMapper extends ObservableDevice
{
    void setPreset( SoundPreset preset, ConnectorType connectorType );
    SoundPreset getPreset( ConnectorType connectorType );
}
