package com.tortenor.devicelibrary.types;

/**
 * Sound presets that can be set per ConnectorType.
 */
public enum SoundPreset
{
    /**
     * Names are mixed-case, and valueOf() matching is case-sensitive.
     */
    Movie,
    Music,
    Custom,
    Flat
}
