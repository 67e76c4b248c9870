/*
 * Starts a TimeoutTask for an operation, packing its timeout, the operation and the queue into one
 * bundle.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.os.AsyncTask;

public class TimeoutScheduler {

    AsyncTask<GattQueue.TimeoutBundle, Void, Integer> scheduleTimeout(int timeoutMillis, Operation operation, GattQueue queue) {
        GattQueue.TimeoutBundle bundle = new GattQueue.TimeoutBundle(timeoutMillis, operation, queue);
        return new TimeoutTask().execute(bundle);
    }
}
