/*
 * Checks the firmware update's notifications. While rows are written, FirmwareDriverService runs
 * in the foreground with a progress notification under id 133. When the update ends after the
 * screen has been stopped, a completion notification under id 500 is posted, and its tap reopens
 * FirmwareActivity at the complete stage. openReleaseNotes and startUpdate follow
 * FirmwareFailureTest's helpers with the normal firmware file. The bootloader's row listener
 * samples the notification state from inside the update, once per written row. tearDown closes the
 * rig.
 */
package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.devicelibrary.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the update's foreground progress notification and its completion notification. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareNotificationTest {

    private FirmwareRig rig;
    private ActivityController<FirmwareActivity> controller;
    private FirmwareViewModel model;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    /**
     * The shadow of the system NotificationManager, used to look up posted notifications by id.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void openReleaseNotes() throws Exception {
        rig = new FirmwareRig("subwoofer_update.cyacd").withUpdatableFirst();
        Device device = rig.discover("mac", rig.subs.get(0).address);
        FirmwareActivity.start(rig.host(), device.getIdentifier(), false);
        controller = rig.startNext(FirmwareActivity.class);
        rig.subs.get(0).setRssi(-40);
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.fragment(controller.get()) != null, "the release notes");
        // The view model is read from the fragment's private field "firmwarePresenter" by
        // reflection.
        model = ReflectionHelpers.getField(FirmwareUpdateTest.fragment(controller.get()), "firmwarePresenter");
    }

    private void startUpdate() {
        FirmwareFragment fragment = FirmwareUpdateTest.fragment(controller.get());
        ((Button) fragment.getView().findViewById(R.id.button_firmware)).performClick();
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.downloads(rig) > 0, "download requested");
        rig.runDownloads();
    }

    @Test
    public void updateRunsInTheForegroundWithItsProgress() throws Exception {
        openReleaseNotes();
        final List<Integer> progress = new ArrayList<>();
        final List<Notification> foregrounds = new ArrayList<>();
        // On each written row, records the progress extra of notification 133 (-1 if it is
        // missing) and the service's last foreground notification.
        rig.bootloader.setRowListener(rows -> {
            Notification shown = notifications().getNotification(133);
            progress.add(shown == null ? -1 : shown.extras.getInt(Notification.EXTRA_PROGRESS));
            foregrounds.add(shadowOf(rig.driverService).getLastForegroundNotification());
        });
        startUpdate();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "update complete");

        // in the foreground under id 133 with the app's texts, its progress rising row by row
        assertEquals(133, shadowOf(rig.driverService).getLastForegroundNotificationId());
        Notification foreground = foregrounds.get(0);
        assertEquals("NOTIFICATION_CHANNEL_FIRMWARE", foreground.getChannelId());
        assertEquals(rig.app.getString(R.string.APP_01), foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(rig.app.getString(R.string.SUB_003_02), foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // One sample per row of the file. The first reads 0 and each later one must be strictly
        // greater, with the whole list printed if this fails.
        assertEquals(17, progress.size());
        assertEquals(0, (int) progress.get(0));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) > progress.get(i - 1));
        }
        // the update over, the service leaves the foreground and its notification goes
        assertTrue(shadowOf(rig.driverService).isForegroundStopped());
        // Neither notification remains: the screen stayed open, so no completion notification
        // (500) was posted.
        assertNull(notifications().getNotification(133));
        assertNull(notifications().getNotification(500));
    }

    @Test
    public void updateEndingInTheBackgroundPostsTheCompletionNotification() throws Exception {
        openReleaseNotes();
        // the user leaves the app while the rows are written
        rig.bootloader.setRowListener(rows -> {
            if (rows == 2) {
                // At 2 rows the screen is paused and stopped but not destroyed, and the update
                // still writes all 17 rows.
                controller.pause().stop();
            }
        });
        startUpdate();
        FirmwareRig.waitUntil(() -> notifications().getNotification(500) != null, "completion notification");

        Notification done = notifications().getNotification(500);
        assertEquals(rig.app.getString(R.string.APP_01), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(rig.app.getString(R.string.NOT_001_01), done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL makes a tap dismiss the notification.
        assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(17, rig.bootloader.getRows().size());

        // its tap opens the update screen at its end
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("isBackgroundCompletion", false));
        // A fresh activity built from the tap intent must open straight at COMPLETE with the
        // BTN_09 button, without running the update again.
        FirmwareActivity reopened = Robolectric.buildActivity(FirmwareActivity.class, tap).setup().get();
        FirmwareRig.idle();
        FirmwareFragment fragment = FirmwareUpdateTest.fragment(reopened);
        assertNotNull(fragment);
        FirmwareViewModel shown = ReflectionHelpers.getField(fragment, "firmwarePresenter");
        assertEquals(FirmwareViewModel.Stage.COMPLETE, shown.getStage());
        assertEquals(rig.app.getString(R.string.BTN_09),
                ((Button) fragment.getView().findViewById(R.id.button_firmware)).getText().toString());
    }
}
