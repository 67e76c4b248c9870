/*
 * Declares no methods of its own, so it carries only the ObservableDevice members under a separate
 * type.
 */
package com.tortenor.devicelibrary.components;

public interface ExtendedDevice extends ObservableDevice
{
}
