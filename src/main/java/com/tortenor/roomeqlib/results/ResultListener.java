/*
 * Generic callback that delivers one value of type E through onResult.
 */
package com.tortenor.roomeqlib.results;

public interface ResultListener<E> {
    void onResult(E error);
}
