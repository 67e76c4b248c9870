/*
 * Background timer for one queued operation. It blocks for the operation's timeout and, unless
 * cancelled, tells the queue the operation finished with 249.
 */
package com.tortenor.devicelibrary.gatt.operation;

import android.os.AsyncTask;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

class TimeoutTask extends AsyncTask<GattQueue.TimeoutBundle, Void, Integer> {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Taken from the bundle in the background, so onPostExecute knows which queue to notify.
     */
    private GattQueue queue;

    TimeoutTask() {
    }

    @Override
    protected Integer doInBackground(GattQueue.TimeoutBundle... timeoutBundles) {
        return waitForTimeout(timeoutBundles);
    }

    protected Integer waitForTimeout(GattQueue.TimeoutBundle... timeoutBundles) {
        Integer result;
        synchronized (this) {
            if (timeoutBundles[0] == null) {
                this.logger.error("GattQueue OperationTime passed a null bundle when starting ");
            }
            this.queue = timeoutBundles[0].queue;
            try {
                this.logger.verbose("GattQueue mTimeout starting for %s", timeoutBundles[0].operation);
                // GattQueue cancels with cancel(true), which interrupts this wait and lands in the
                // catch below.
                wait((long) timeoutBundles[0].timeoutMillis);
            } catch (InterruptedException e) {
                this.logger.verbose("GattQueue mTimeout interrupted cancelled %b for %s", Boolean.valueOf(isCancelled()), timeoutBundles[0].operation);
            }
            // A cancelled task returns null. AsyncTask then calls onCancelled instead of
            // onPostExecute, so notifyCompletion is not reached with null.
            if (isCancelled()) {
                result = null;
            } else {
                this.logger.error("GattQueue  mTimeout ran to completion, Abort operation %s, abort!", timeoutBundles[0].operation);
                // 249 reports to the queue that the operation timed out
                result = Integer.valueOf(249);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread after the wait completed uncancelled, passing 249 to the queue.
        notifyCompletion(result);
    }

    @Override
    protected synchronized void onCancelled() {
        super.onCancelled();
        notifyAll();
    }

    protected void notifyCompletion(Integer result) {
        this.queue.onOperationComplete(result.intValue());
    }
}
