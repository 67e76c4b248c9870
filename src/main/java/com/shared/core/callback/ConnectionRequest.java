package com.shared.core.callback;

/**
 * A one-shot callback for an asynchronous request. The result is passed to {@link #onResult};
 * depending on the request it is a status code, an error (null meaning success) or a value.
 *
 * @param <T> type of the result
 */
public abstract class ConnectionRequest<T> {

    public abstract void onResult(T result);
}
