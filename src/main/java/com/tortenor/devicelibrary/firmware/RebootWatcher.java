package com.tortenor.devicelibrary.firmware;

import android.os.Handler;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.util.concurrent.TimeUnit;

/**
 * RebootWatcher.class -
 * Started before a device reboot, and checks that the device returns within a specified interval.
 * If it does not, {@link #timeoutAction} is called.
 */
class RebootWatcher {

    /**
     * A device that has not returned within 45 seconds of start() triggers timeoutAction.
     */
    private static final long rebootTimeoutMillis = TimeUnit.SECONDS.toMillis(45);

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final Handler handler;
    private final Runnable timeoutAction;

    /**
     * timeoutAction runs on the thread of the given handler's looper.
     */
    RebootWatcher(Handler handler, Runnable action) {
        this.timeoutAction = action;
        this.handler = handler;
    }

    public void start() {
        logger.debug("RebootWatcher: Starting reboot timeout");
        // postDelayed returns false if the looper is exiting, and the action then never runs.
        boolean addedToQueue = handler.postDelayed(timeoutAction, rebootTimeoutMillis);
        if (!addedToQueue) {
            logger.warn("RebootWatcher: postDelayed failed to add mTimeoutAction to the message queue");
        }
    }

    public void stop() {
        // Removes every pending post of this runnable. Calling it without a prior start() has no
        // effect.
        handler.removeCallbacks(timeoutAction);
        logger.debug("RebootWatcher Stopping reboot timeout");
    }
}
