package com.tortenor.devicelibrary.firmware;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

/**
 * Foreground service for a bound firmware update. It posts its progress and foreground
 * notification under id 133.
 */
@TargetApi(Build.VERSION_CODES.O)
public class FirmwareDriverService extends Service implements FirmwareDriver.Listener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private NotificationCompat.Builder notificationBuilder;
    private boolean foregroundActive;
    private NotificationManager notificationManager;
    private FirmwareDriver driver;

    // Binder given to clients
    private final IBinder binder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public FirmwareDriverService getService() {
            // Return this instance of FirmwareDriverService so clients can call public methods
            return FirmwareDriverService.this;
        }
    }

    /**
     * Prepares an intent which will launch the FirmwareDriverService
     *
     * @param packageContext The current context
     * @return an intent for the FirmwareDriverService
     */
    public static Intent createIntent(Context packageContext) {
        return new Intent(packageContext, FirmwareDriverService.class);
    }

    /**
     * Clears up the current status and removes the notification as it's no longer relevant
     */
    private void detachDriver() {
        // An attached driver is required here, because driver is dereferenced before it is
        // cleared.
        driver.removeListener(this);
        driver = null;
        leaveForeground();
    }

    /**
     * Instructs the service to attempt entry to the foreground
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void enterForeground() {
        logger.info("FirmwareDriverService entering foreground");
        if (notificationBuilder == null) {
            logger.warn("FirmwareDriverService Service cannot be run in the foreground as no notification was provided");
        } else {
            // From O on, the service is first started with startForegroundService so it keeps
            // running after clients unbind. The system then expects startForeground, which
            // follows.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent serviceIntent = FirmwareDriverService.createIntent(this);
                logger.info("FirmwareDriverService using startForegroundService");
                startForegroundService(serviceIntent);
            } else {
                startService(FirmwareDriverService.createIntent(this));
            }
            // Enter foreground on the same notification
            startForeground(133,
                    notificationBuilder.build());
            // This uses the same id as startForeground, so later progress posts from
            // onProgressChanged replace this notification instead of adding a second one.
            notificationManager.notify(133,
                    notificationBuilder.build());
        }
    }

    /**
     * Instructs the service to remove itself from the foreground if it's currently running in it
     */
    private void leaveForeground() {
        logger.info("FirmwareDriverService removing itself from the foreground");
        stopForeground(true);
    }

    /**
     * Obtain the driver that's applying the update
     * @return the current FirmwareDriver being updated, if the service is running or null
     */
    public FirmwareDriver getDriver() {
        return driver;
    }

    /**
     * The update's start is the point where the service moves into the foreground. Before that it
     * is only bound.
     */
    @Override
    public void onUpdateStarted(FirmwareDriver driver) {
        // Keep the service in the foreground while the update is applied
        enterForeground();
    }

    @Override
    public void onProgressChanged(FirmwareDriver driver, int percent) {
        // Progress is posted only when attachDriver supplied a builder and asked for foreground
        // progress. Otherwise percent is ignored.
        if (notificationBuilder != null && foregroundActive) {
            // The maximum is 100, so percent is shown as is. For example, 40 fills the bar to 40%.
            notificationBuilder.setProgress(100, percent, false);
            notificationManager.notify(133,
                    notificationBuilder.build());
        }
    }

    /**
     * Sets the FirmwareDriver for the update and adds itself as a listener
     *
     * @param firmwareDriver The driver of the device that's about to be updated
     * @param builder The notification shown while the service is in the foreground
     * @param provideForeground Whether progress updates should be posted to the notification
     */
    public void attachDriver(FirmwareDriver firmwareDriver,
                             NotificationCompat.Builder builder,
                             boolean provideForeground) {
        foregroundActive = provideForeground;
        notificationBuilder = builder;
        driver = firmwareDriver;
        // The listener is added last, so every callback sees the builder and flag already set.
        driver.addListener(this);
    }

    @Override
    public void onFailed(FirmwareDriver driver, ConnectionError error) {
        // Failure and success both end the update. Each drops the listener and the
        // notification.
        detachDriver();
    }

    @Override
    public void onSucceeded(FirmwareDriver driver) {
        detachDriver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // enterForeground and onProgressChanged rely on this manager, so they must not run before
        // onCreate.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted after being killed. The attached driver would not survive
        // that anyway.
        return Service.START_NOT_STICKY;
    }
}
