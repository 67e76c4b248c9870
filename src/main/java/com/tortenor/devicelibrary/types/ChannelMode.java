/*
 * Three channel modes that ChannelMapping assigns per ConnectorType: off, LFE or stereo.
 */
package com.tortenor.devicelibrary.types;

public enum ChannelMode
{
    OFF,
    LFE,
    STEREO
}
