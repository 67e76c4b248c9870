/*
 * Generic callback that delivers one value of type T.
 */
package com.tortenor.roomeqlib.results;

public interface ValueListener<T> {
    void onValue(T value);
}
