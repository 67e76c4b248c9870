/*
 * Holds a timer task and a device address, and cancels the task on request; with no task,
 * cancelTimeout only logs.
 */
package com.tortenor.devicelibrary.ble;

import com.shared.core.logging.Logger;

import java.util.TimerTask;

public class ConnectionWatchdog {
    private String address;
    private TimerTask timerTask;
    private Logger logger;


    public void cancelTimeout() {
        if(timerTask == null) {
            logger.debug("BLEConnectionWatchdog unable to cancel task as none was provided for device. Was it a disconnect? { Address: %s }", address);
        } else {
            timerTask.cancel();
        }
    }
}
