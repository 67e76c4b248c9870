/*
 * Runs GATT operations one at a time against one BluetoothGatt, highest priority first. enqueue
 * adds an operation and calls processQueue, which, if the device reports connected and nothing is
 * running, polls the next one, arms its timeout and calls execute. The result comes back through
 * onOperationComplete, either from outside or from the timeout task with 249. That call either
 * re-runs the operation or notifies its callback, clears currentOperation and starts the next one.
 * currentOperation and timeoutTask are the shared state, and enqueue, clear and processQueue hold
 * the queue's monitor while using them.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;

import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.PriorityQueue;

public class GattQueue {
    private final BluetoothGatt gatt;
    private final TimeoutScheduler scheduler;
    private final PriorityQueue<Operation> queue;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * While this is non-null, processQueue starts nothing else.
     */
    private Operation currentOperation;
    private AsyncTask<TimeoutBundle, Void, Integer> timeoutTask;
    private final BleCommunicator device;

    public GattQueue(BluetoothGatt gatt, BleCommunicator device, TimeoutScheduler scheduler) {
        this.queue = new PriorityQueue<>();
        this.gatt = gatt;
        this.currentOperation = null;
        this.device = device;
        this.scheduler = scheduler;
    }

    // GATT error codes plus the queue's own timeout (249) and launch failure (250) codes
    private boolean shouldRetry(int status) {
        // Retries only while the operation has run fewer than two times, because isRetryable turns
        // true once executionCount reaches 2. For example, a first 133 re-runs the operation, and
        // a second 133 is passed to the callback.
        return !this.currentOperation.isRetryable() &&
                (
                status == 137 ||
                        status == 250 ||
                        status == 249 ||
                        status == 133 );
    }

    private void cancelTimeout() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel(true);
        }
    }

    /**
     * Re-arms a fresh timeout and re-executes currentOperation without putting it back in the
     * queue. If it cannot start, it is completed with 250. By then it has run twice, so the
     * callback gets 250 and the next operation starts.
     */
    private void retryOperation() {
        this.logger.warn("%s retryOperation %s", getClass().getSimpleName(), this.currentOperation);
        cancelTimeout();
        startTimeout();
        if (!this.currentOperation.execute(this.gatt)) {
            onOperationComplete(250);
            processQueue();
        }
    }

    private void startTimeout() {

        int timeoutMillis = this.currentOperation.getTimeout();
        this.timeoutTask = this.scheduler.scheduleTimeout(timeoutMillis, this.currentOperation, this);
    }

    /**
     * Drops pending operations and cancels the running one's timeout, but leaves currentOperation
     * set, so nothing new starts until onOperationComplete is called for it.
     */
    public void clear() {
        synchronized (this) {
            if (this.currentOperation != null) {
                this.logger.info("%s while clearing the queue an operation [%s] was running.. cancelling its timeout", getClass().getSimpleName(), this.currentOperation.toString());
                cancelTimeout();
            }
            this.queue.clear();
        }
    }

    /**
     * With no current operation it only tries to start the next one. This method and processQueue
     * call each other; the monitor is reentrant, so the nested call from inside processQueue's
     * synchronized block does not block.
     */
    public void onOperationComplete(int status) {
        if (this.currentOperation == null) {
            this.logger.error("%s current operation null when notifying queue of completion", getClass().getSimpleName());
            processQueue();
        } else if (shouldRetry(status)) {
            retryOperation();
        } else {
            this.logger.verbose("%s operationComplete with {status: %s, currentOperation: %s}", getClass().getSimpleName(), Integer.valueOf(status), this.currentOperation);
            this.currentOperation.notifyCallback(status);
            this.currentOperation = null;
            processQueue();
        }
    }

    public void enqueue(Operation op) {
        synchronized (this) {
            this.queue.add(op);
            this.logger.debug("%s Queueing operation {newSize: %d, newOperation: %s, currentOperation: %s }", getClass().getSimpleName(), Integer.valueOf(this.queue.size()), op, this.currentOperation);
            processQueue();
        }
    }

    public void processQueue() {
        synchronized (this) {
            // When not connected, pending operations stay queued until a later call finds the
            // device connected.
            if (!this.device.isConnected()) {
                this.logger.warn("%s device not connected when attempting to process", getClass().getSimpleName());
            } else if (this.currentOperation != null) {
                this.logger.verbose("%s Current operation was not null when attempting to process", getClass().getSimpleName());
            } else {
                cancelTimeout();
                if (this.queue.size() == 0) {
                    this.logger.verbose("%s Queue empty, process loop stopped", getClass().getSimpleName());
                    this.currentOperation = null;
                } else {
                    this.currentOperation = this.queue.poll();
                    this.logger.debug("%s Processing next operation { currentOperation: %s, size: %d, timeoutRunning: %b }", getClass().getSimpleName(), this.currentOperation, Integer.valueOf(this.queue.size()), Boolean.valueOf((this.timeoutTask == null || this.timeoutTask.isCancelled()) ? false : true));
                    if (this.currentOperation == null) {
                        this.logger.error("%s Queue found a null operation during process loop", getClass().getSimpleName());
                    } else {
                        // The timeout is armed before execute, so a started operation whose result
                        // never arrives still completes with 249.
                        startTimeout();
                        if (!this.currentOperation.execute(this.gatt)) {
                            cancelTimeout();
                            onOperationComplete(250);
                        }
                    }
                }
            }
        }
    }

    public static class GattQueueFactory {
        public GattQueueFactory() {
        }

        public GattQueue create(BluetoothGatt gatt, BleCommunicator smartPhone, TimeoutScheduler timeoutScheduler) {
            return new GattQueue(gatt, smartPhone, timeoutScheduler);
        }
    }

    static class TimeoutBundle {
        final int timeoutMillis;
        final Operation operation;
        final GattQueue queue;

        TimeoutBundle(int timeoutMillis, Operation operation, GattQueue queue) {
            this.timeoutMillis = timeoutMillis;
            this.operation = operation;
            this.queue = queue;
        }
    }
}
