/*
 * Reacts to a finished firmware update by notifying the user when the app is in the background.
 * The owner reports the app state through setAppStateStopped(). onSucceeded() then detaches this
 * listener from the driver. Only if the last reported state was stopped does it post a
 * notification, whose tap reopens FirmwareActivity for this device, and then disconnect the device
 * through its AcknowledgedControl.
 */
package com.tortenor.db_subwoofers.firmware.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tortenor.db_subwoofers.common.utils.NotificationHelper;
import com.tortenor.db_subwoofers.firmware.AppResources;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import timber.log.Timber;

/**
 * Posts a notification when the firmware update completes while the app is stopped. Of the
 * callbacks, only onSucceeded acts.
 */
public final class FirmwareCompletionListener implements FirmwareDriver.Listener {

    private final DeviceIdentifier device;
    private final Context context;

    /**
     * Starts false, so a success with no earlier setAppStateStopped(true) posts nothing.
     */
    private boolean appStateStopped;

    public FirmwareCompletionListener(Context context, DeviceIdentifier device) {
        this.context = context;
        this.device = device;
    }

    private PendingIntent createPendingIntent() {

        Intent intent = new Intent(context, FirmwareActivity.class);
        // NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP reuses an
        // existing FirmwareActivity by closing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isBackgroundCompletion", true);
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(device));

        // The request code is always 0, so FLAG_CANCEL_CURRENT drops any earlier matching pending
        // intent and the new one carries the current extras.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onUpdateStarted(FirmwareDriver driver) {

    }

    @Override
    public void onProgressChanged(FirmwareDriver driver, int progress) {

    }

    @Override
    public void onFailed(FirmwareDriver driver, com.common.lib.errors.ConnectionError connectionError) {

    }

    public final void setAppStateStopped(final boolean appStateStopped) {
        Timber.d("FirmwareBackgroundCompletionListener setAppStateStopped {%b}", appStateStopped);
        this.appStateStopped = appStateStopped;
    }

    @Override
    public void onSucceeded(FirmwareDriver driver) {
        Timber.i("FirmwareBackgroundCompletionListener success {mSppStateStopped: %b, firmwareDriver: %s}",
            appStateStopped, driver);
        // Removal happens before the state check, so the listener is detached even when the app is
        // in the foreground and nothing is posted.
        driver.removeListener(this);

        if (appStateStopped) {
            // setAutoCancel(true) dismisses the notification once it is tapped.
            NotificationCompat.Builder notification = NotificationHelper.createNotification(context,
                    AppResources.Strings.APP_01, AppResources.Strings.NOT_001_01, AppResources.Drawables.db_sub_update, "NOTIFICATION_CHANNEL_FIRMWARE", AppResources.Strings.SUB_003_02)
                    .setContentIntent(createPendingIntent())
                    .setAutoCancel(true);

            // 500 is the id of the firmware notification
            NotificationHelper.showNotification(context, 500, notification);

            // Without AcknowledgedControl the notification has already been shown; only the
            // disconnect is skipped.
            AcknowledgedControl acknowledgedControl = driver.getDevice().getImplementation(AcknowledgedControl.class);
            if (acknowledgedControl == null) {
                Timber.d("FirmwareBackgroundCompletionListener unable to check connection state as the Connection feature is null");
                return;
            }

            // Disconnects this device.
            acknowledgedControl.disconnect(null);
        }
    }
}
