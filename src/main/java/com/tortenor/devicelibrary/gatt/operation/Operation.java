/*
 * Base for queued GATT operations. It holds the priority that orders the queue, the timeout in
 * milliseconds (default 12000), the result callback, and a count of executions that subclasses
 * raise in execute.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;

import com.shared.core.callback.ConnectionRequest;

public abstract class Operation implements Comparable {

    private final int priority;
    private int timeout;
    private final ConnectionRequest<Integer> callback;
    int executionCount;

    Operation(ConnectionRequest<Integer> callback) {
        this(callback, 1);
    }

    Operation(ConnectionRequest<Integer> callback, int priority) {
        this.timeout = 12000;
        this.callback = callback;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((Operation) o);
    }

    private int getPriority() {
        return priority;
    }

    public int getTimeout() {
        return this.timeout;
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int comparePriority(Operation other) {
        // The arguments are reversed so a higher priority sorts first: priority 1 against 0 gives
        // Integer.compare(0, 1) = -1.
        return Integer.compare(other.getPriority(), getPriority());
    }

    public void notifyCallback(int status) {
        if (this.callback != null) {
            this.callback.onResult(Integer.valueOf(status));
        }
    }

    public boolean isRetryable() {
        // Becomes true once the operation has executed twice; GattQueue retries only while this is
        // false.
        return executionCount >= 2;
    }

    public abstract boolean execute(BluetoothGatt gatt);
}
