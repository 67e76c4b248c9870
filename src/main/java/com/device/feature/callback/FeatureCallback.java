package com.device.feature.callback;

/**
 * A callback with two values. For feature lookups the library calls
 * {@link #onComplete} with the implementation (or null) and the requested type,
 * i.e. {@code FeatureCallback<T, Class<T>>}.
 *
 * @param <T> type of the first value
 * @param <U> type of the second value
 */
public abstract class FeatureCallback<T, U> {

    public abstract void onComplete(T first, U second);
}
