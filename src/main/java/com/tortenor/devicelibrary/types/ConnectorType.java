/*
 * Two connector kinds, used as keys for trims, presets and channel modes.
 */
package com.tortenor.devicelibrary.types;

public enum ConnectorType
{
    RCA,
    XLR
}
