/*
 * Callback that receives a new int value each time it changes.
 */
package com.tortenor.devicelibrary;

public interface IntListener {
    void onChanged(int value);
}
