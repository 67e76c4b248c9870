/*
 * Shows a notification for a firmware update run by the detached driver of a device named in the
 * start intent. onStartCommand reads the title, texts, icon, channel and an optional activity
 * class from the extras and posts an ongoing starting notification. On a configured start with no
 * driver yet, it finds the device through DiscoveryHelper and waits for its DriverInfo feature;
 * once that feature completes, the service listens to its driver. onUpdateStarted shows the
 * updating text with a 0% bar. onFailed and onSucceeded swap the progress notification for a
 * result notification, drop the listener, call stopForeground and stop the service.
 */
package com.tortenor.devicelibrary.firmware;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.drivers.DetachedDriver;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import com.device.feature.callback.FeatureCallback;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

public class GranularFirmwareDriverService extends Service implements DetachedDriver.Listener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private DetachedDriver firmwareDriver;
    private String updatingText;
    private String successText;
    private String failureText;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Class notificationIntent;
    private String title;
    private int icon;
    private String channelName;
    private String channelId;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null; this service is not intended to be bound
        logger.error("GranularFirmwareDriverService does not provide binding");
        // Clients get no interface from binding; the service is driven only by start intents.
        return null;
    }

    /**
     * Instructs the service to remove itself from the foreground if it's currently running in it
     */
    private void removeForeground() {
        logger.info("GranularFirmwareDriverService removing itself from the foreground");
        stopForeground(true);
    }

    /**
     * Updates the progress indicator with the specified percent completed
     * @param percent the new percentage to display
     */
    private void updateProgress(int percent) {
        // With a maximum of 100, percent is read as 0 to 100. The progress notification always
        // uses id 132, so each post replaces the previous one.
        notificationBuilder.setProgress(100, percent, false);
        notificationManager.notify(132,
                notificationBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("GranularFirmwareDriverService onCreate");
        // The builder is made once per service instance and is reused by every later start
        // command. The channel it actually posts to is set in onStartCommand through setChannelId.
        notificationBuilder = new NotificationCompat.Builder(this, channelName);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        logger.debug("GranularFirmwareDriverService onDestroy called");
        super.onDestroy();
    }

    /**
     * Reads the notification configuration from the intent and registers the service as a
     * listener of the firmware driver of the device named in the extras.
     */
    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        logger.debug("GranularFirmwareDriverService onStartCommand");
        // A null intent or one without extras only logs. START_NOT_STICKY is returned either way.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            // The title key is taken as the marker of a fully configured intent. The other extras
            // are not checked, so any of them may be null, and the icon falls back to 0.
            if (extras.containsKey("com.tortenor.devicelibrary.NOTIFICATION_TITLE")) {
                logger.debug("GranularFirmwareDriverService started with fully configured intent");
                title = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_TITLE");
                updatingText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_UPDATING_TEXT");
                successText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_SUCCESS_TEXT");
                failureText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_FAILURE_TEXT");
                icon = intent.getIntExtra("com.tortenor.devicelibrary.NOTIFICATION_ICON", 0);
                channelName = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_NAME");
                channelId = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_ID");
                // The extra holds an activity class. If present, it makes tapping the shared
                // progress notification open that activity.
                if (intent.getExtras().getSerializable("com.tortenor.devicelibrary.NOTIFICATION_INTENT") != null) {
                    notificationIntent = (Class) intent.getExtras().getSerializable("com.tortenor.devicelibrary.NOTIFICATION_INTENT");
                    configureContentIntent(notificationBuilder, notificationIntent);
                }

                String transferringText = intent.getStringExtra("com.tortenor.devicelibrary.NOTIFICATION_TRANSFERRING_TEXT");

                // Set a starting notification
                notificationBuilder.setContentTitle(title)
                        .setContentText(transferringText)
                        .setSmallIcon(icon)
                        .setChannelId(channelId)
                        .setPriority(1)
                        .setOngoing(true);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    logger.debug("GranularFirmwareDriverService using stareForegroundService");
                    notificationBuilder.setChannelId(channelId);
                }
                // firmwareDriver is assigned only inside the DriverInfo callback, so this check
                // sees null until that feature has completed.
                if (firmwareDriver == null) {
                    registerFirmwareListener(extras);
                } else {
                    logger.warn("GranularFirmwareDriverService already started ignoring { " +
                            "firmwareDriver: %s }", firmwareDriver);
                }
            } else {
                logger.warn("GranularFirmwareDriverService started without configuring intent fully");
            }
        } else {
            logger.warn("GranularFirmwareDriverService No bundle passed to service intent");
        }
        return START_NOT_STICKY;
    }

    private void registerFirmwareListener(Bundle extras) {
        // If the device or its DriverInfo feature is missing, this only logs and returns. The
        // service stays started with its notification and no driver listener.
        Device device = findDevice(extras);
        if (device == null) {
            logger.error("GranularFirmwareDriverService unable to retrieve, device is null");
            return;
        }
        DriverInfo firmwareFeature = device.getImplementation(DriverInfo.class);
        if (firmwareFeature == null) {
            logger.error("GranularFirmwareDriverService unable to retrieve firmware feature {%s}", device);
            return;
        }
        // The listener is added only when the feature completes. The driver is cast to
        // DetachedDriver so this service can register as its listener.
        firmwareFeature.registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo, Class<DriverInfo>>() {
            @Override
            public void onComplete(DriverInfo instance, Class<DriverInfo> feature) {
                firmwareDriver = (DetachedDriver) instance.getDriver();
                logger.info("GranularFirmwareDriverService adding itself as a listener to %s", firmwareDriver);
                firmwareDriver.addListener(GranularFirmwareDriverService.this);
            }
        });
    }

    private void configureContentIntent(NotificationCompat.Builder nBuilder, Class contentClass) {
        // This tests the field, not the contentClass argument; both call sites pass the field.
        if (notificationIntent != null) {
            Intent notificationIntent = new Intent(this, contentClass);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
            // updates it in place.
            PendingIntent intent =
                    PendingIntent.getActivity(getApplicationContext(), 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Auto-cancel removes the notification once the user taps it.
            nBuilder.setContentIntent(intent)
                    .setAutoCancel(true);
        }
    }

    /**
     * Posts the result notification, stops listening to the driver and stops the service
     * @param driver the FirmwareDriver which sent the callback
     * @param message the message to display
     */
    private void finish(FirmwareDriver driver, String message) {
        // The result is posted before the listener is removed and the service stops, so the user
        // sees the outcome even though stopSelf follows.
        showResultNotification(message);
        driver.removeListener(GranularFirmwareDriverService.this);
        removeForeground();
        stopSelf();
    }

    private void showResultNotification(String message) {
        logger.info("GranularFirmwareDriverService issuing result notification");
        // The progress notification is cancelled first, and the result is posted under the
        // separate id 131.
        notificationManager.cancel(132);
        // A fresh builder is used, so the result notification carries no progress bar and no
        // ongoing flag from the shared builder.
        final NotificationCompat.Builder final_builder = new NotificationCompat.Builder(this, channelName);
        final_builder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(icon)
                .setChannelId(channelId);
        if (notificationIntent != null) {
            configureContentIntent(final_builder, notificationIntent);
        }
        notificationManager.notify(131,
                        final_builder.build());
    }

    private Device findDevice(Bundle extras) {
        // A missing identifier parcel makes the lookup return null, which registerFirmwareListener
        // treats as no device.
        DeviceIdentifierParcel identifierParcel =
                (DeviceIdentifierParcel) extras.getParcelable(
                        "com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
        if (identifierParcel == null) {
            logger.error("GranularFirmwareDriverService unable to extract parceled identifier from intent");
            return null;
        } else {
            logger.verbose("GranularFirmwareDriverService checking manager for device identifier: {%s}", identifierParcel);
            DeviceIdentifier identifier = identifierParcel.getIdentifier();
            // The device is looked up in the environment held by the DiscoveryHelper singleton.
            return DiscoveryHelper.getInstance().getEnvironment().getDevice(identifier);
        }
    }

    @Override
    public void onUpdateStarted(FirmwareDriver driver) {
        logger.info("GranularFirmwareDriverService notified of firmware application start");
        // Update the progress indicator
        updateProgress(0);
        // updateProgress has already posted the 0% bar. This posts again under the same id, now
        // with the updating text.
        notificationBuilder.setContentText(updatingText);
        notificationManager.notify(132,
                notificationBuilder.build());
    }

    /**
     * Percent updates are not shown here. The bar only ever shows 0 after onUpdateStarted.
     */
    @Override
    public void onProgressChanged(FirmwareDriver driver, int percent) {

    }

    @Override
    public void onFailed(FirmwareDriver driver, ConnectionError reason) {
        logger.info("GranularFirmwareDriverService notified of failure to apply, " +
                "removing listener and stopping self");
        // failureText is whatever the start intent supplied and may be null if that extra was
        // missing.
        finish(driver, failureText);
    }

    @Override
    public void onSucceeded(FirmwareDriver driver) {
        logger.info("GranularFirmwareDriverService notified of successful apply, " +
                "removing listener and stopping self");
        // A success is treated as a successful apply.
        finish(driver, successText);
    }
}
