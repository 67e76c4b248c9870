/*
 * Starts GranularFirmwareDriverService as an outside caller would: its notification texts, icon,
 * channel, tap-target activity and the device's identifier parcel are all passed as intent extras.
 * A DriverInfo type listener supplies the device's driver, a DetachedDriver, and the test calls
 * applyFirmware on it directly; the service only follows the driver as a listener. While rows are
 * written, a bootloader row listener samples the notification the test reads as progress (id 132).
 * Afterwards the test checks the result notification (id 131), that the progress notification is
 * gone, and that the service stopped itself and left the driver's listeners. The service must be
 * created and idled before the driver is fetched, because its listener registration is asserted
 * then.
 */
package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.drivers.DetachedDriver;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import com.tortenor.devicelibrary.firmware.GranularFirmwareDriverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 5: a caller starts GranularFirmwareDriverService with its extras for a device; the library's
 * own driver (a DetachedDriver) reports progress and the result as the service's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class GranularFirmwareDriverServiceTest {

    /**
     * Null if the rig's constructor threw; tearDown closes it only when set.
     */
    private FirmwareRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    @Test
    public void startedServiceNotifiesProgressThenTheResult() throws Exception {
        rig = new FirmwareRig("subwoofer_update.cyacd").withUpdatableFirst();
        Device device = rig.discover("mac", rig.subs.get(0).address);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE));

        // The extra keys are plain strings, so a renamed key in the library is only caught when
        // this test runs.
        Intent start = new Intent(rig.app, GranularFirmwareDriverService.class)
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_TITLE", "Subwoofer update")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_TRANSFERRING_TEXT", "Preparing")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_UPDATING_TEXT", "Updating")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_SUCCESS_TEXT", "Updated")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_FAILURE_TEXT", "Not updated")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_ICON", android.R.drawable.stat_sys_download)
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_NAME", "Updates")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_CHANNEL_ID", "NOTIFICATION_CHANNEL_FIRMWARE")
                .putExtra("com.tortenor.devicelibrary.NOTIFICATION_INTENT", FirmwareActivity.class)
                .putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(device.getIdentifier()));
        // Robolectric's startCommand(flags, startId) delivers the intent with flags 0 and start id
        // 1, after which the service can stop itself.
        ServiceController<GranularFirmwareDriverService> service =
                Robolectric.buildService(GranularFirmwareDriverService.class, start).create().startCommand(0, 1);
        FirmwareRig.idle();

        // the driver the library makes for the device is the detached driver the service follows
        final FirmwareDriver[] driver = new FirmwareDriver[1];
        device.getImplementation(DriverInfo.class).registerTypeListener(DriverInfo.class,
                new FeatureCallback<DriverInfo, Class<DriverInfo>>() {
                    @Override
                    public void onComplete(DriverInfo info, Class<DriverInfo> type) {
                        driver[0] = info.getDriver();
                    }
                });
        // The callback may run after registration, so the test waits for it instead of reading the
        // array at once.
        FirmwareRig.waitUntil(() -> driver[0] != null, "the device's driver");
        assertTrue(driver[0] instanceof DetachedDriver);
        // Shows the service has attached itself before the update starts; the same check is
        // inverted once the update is over.
        assertTrue(driver[0].getListeners().contains(service.get()));

        final List<String> progressTexts = new ArrayList<>();
        // Runs for each row written, adding one entry per row: the progress text at that moment,
        // or null if no progress notification is posted.
        rig.bootloader.setRowListener(rows -> {
            Notification progress = notifications.getNotification(132);
            progressTexts.add(progress == null ? null : progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        });
        File firmware = new File(rig.folder, "subwoofer_update.cyacd");
        // The update is started on the driver itself, so the notifications prove the service
        // reacts to the driver's callbacks.
        driver[0].applyFirmware(firmware.getAbsolutePath());
        FirmwareRig.waitUntil(() -> notifications.getNotification(131) != null, "result notification");

        // The file yields 17 flashed rows.
        assertEquals(17, rig.bootloader.getRows().size());
        // Only the first sample is checked: by the first row the progress notification already
        // shows "Updating", not "Preparing".
        assertEquals("Updating", progressTexts.get(0));
        Notification result = notifications.getNotification(131);
        assertEquals("Subwoofer update", result.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Updated", result.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("NOTIFICATION_CHANNEL_FIRMWARE", result.getChannelId());
        assertEquals(FirmwareActivity.class.getName(),
                shadowOf(result.contentIntent).getSavedIntent().getComponent().getClassName());
        // The progress notification is cancelled once the result notification is posted.
        assertNull(notifications.getNotification(132));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(!driver[0].getListeners().contains(service.get()));
    }
}
