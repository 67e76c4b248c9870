/*
 * Exposes an error mask as one signed byte, so eight bits at most.
 */
package com.tortenor.devicelibrary.components;

public interface LevelSource extends ObservableDevice
{
    byte getErrorMask();
}
