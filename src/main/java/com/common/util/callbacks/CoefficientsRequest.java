package com.common.util.callbacks;

/**
 * A callback with three values, e.g. the error (null on success), the coefficients and the
 * filter response of a Room EQ calculation.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 * @param <C> type of the third value
 */
public abstract class CoefficientsRequest<A, B, C> {

    public abstract void onComplete(A first, B second, C third);
}
