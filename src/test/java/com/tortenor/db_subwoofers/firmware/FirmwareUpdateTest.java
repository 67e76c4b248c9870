/*
 * Runs one firmware update end to end under Robolectric, from the update button on the subwoofer's
 * row in the device list to the finished firmware screen. FirmwareRig supplies the app, an
 * updatable subwoofer, its bootloader and the firmware file. The test raises the signal strength
 * to pass the proximity check, then presses the fragment's button to download and flash the file.
 * It then checks each flashed row against the file, the bootloader's first and last commands, and
 * the screens and events reported. It finishes by checking that the device now advertises build
 * 113, so the row no longer shows the button. Each wait depends on the stage before it, so the
 * steps must run in this order.
 */
package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.standin.StandInBootloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 1: a firmware update from the device's update button to complete, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * Set in the test body and null if the rig's constructor threw, which is why tearDown checks
     * it before closing.
     */
    private FirmwareRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    @Test
    public void updateWritesEveryRowThroughTheBootloaderAndCompletes() throws Exception {
        rig = new FirmwareRig("subwoofer_update.cyacd").withUpdatableFirst();
        // the device list shows the update button on the subwoofer's row (metadata 113 > build 112)
        rig.openList();
        FirmwareRig.waitUntil(() -> rig.listItem("Living Room") != null, "the subwoofer's row");
        View updateButton = rig.listItem("Living Room").findViewById(R.id.button_firmware);
        assertEquals(View.VISIBLE, updateButton.getVisibility());
        // The Device is fetched while the list is up, so its DriverInfo can still be polled after
        // the firmware activity has finished.
        Device device = rig.find("mac", rig.subs.get(0).address);
        updateButton.performClick();
        ActivityController<FirmwareActivity> controller = rig.startNext(FirmwareActivity.class);
        final FirmwareActivity activity = controller.get();
        FirmwareRig.idle();

        // proximity: the subwoofer comes close enough
        rig.subs.get(0).setRssi(-40);
        // fragment() returns null until a FirmwareFragment with a created view fills the
        // container, so this wait ends only once the release-notes screen is laid out.
        FirmwareRig.waitUntil(() -> fragment(activity) != null, "the release notes after the proximity check");
        FirmwareFragment fragment = fragment(activity);
        // Read from a private field by reflection, so renaming that field breaks this test only at
        // run time.
        FirmwareViewModel model = ReflectionHelpers.getField(fragment, "firmwarePresenter");
        assertEquals(FirmwareViewModel.Stage.RELEASE_NOTES, model.getStage());
        FirmwareRig.idle();

        // the update button: download from the server, then the bootloader
        Button button = fragment.getView().findViewById(R.id.button_firmware);
        button.performClick();
        // The stage is already DOWNLOADING right after the click, before any looper idling.
        assertEquals(FirmwareViewModel.Stage.DOWNLOADING, model.getStage());
        FirmwareRig.waitUntil(() -> downloads(rig) > 0, "download requested");
        rig.runDownloads();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "update complete");
        FirmwareRig.idle();

        // every row of the file reached the bootloader's flash, in order
        List<String> lines = FirmwareRig.lines("subwoofer_update.cyacd");
        Map<Integer, byte[]> rows = rig.bootloader.getRows();
        assertEquals(lines.size() - 1, rows.size());
        // Index 1 skips the file's first line, which holds no row; that is why the row count must
        // equal the line count minus one.
        int i = 1;
        for (Map.Entry<Integer, byte[]> row : rows.entrySet()) {
            String line = lines.get(i++);
            // The map is walked in iteration order against the file's lines, so rows must iterate
            // in file order. The key must equal characters 3 to 6 parsed as hex, e.g. "0010" gives
            // 16.
            assertEquals(Integer.parseInt(line.substring(3, 7), 16), (int) row.getKey());
            // The value must equal the hex from character 11 up to, but not including, the last
            // two characters of the line.
            assertArrayEquals(FirmwareRig.hex(line.substring(11, line.length() - 2)), row.getValue());
        }
        assertTrue(rig.bootloader.isApplicationValid());
        List<Integer> commands = rig.bootloader.getCommands();
        assertEquals(StandInBootloader.ENTER_BOOTLOADER, (int) commands.get(0));
        assertEquals(StandInBootloader.EXIT_BOOTLOADER, (int) commands.get(commands.size() - 1));
        assertEquals(100, model.getProgress());
        assertEquals(rig.app.getString(R.string.BTN_09), button.getText().toString());
        // reported: the screens of the flow, the update's start and success, nothing abandoned
        List<String> screens = AppRig.analytics().screens;
        // The sublist starts at the first "firmware_proximity", so screens logged earlier from the
        // list are ignored; if that screen was never logged, indexOf gives -1 and subList throws.
        assertEquals(Arrays.asList("firmware_proximity", "firmware_release_notes", "firmware_update",
                "firmware_complete"), screens.subList(screens.indexOf("firmware_proximity"), screens.size()));
        List<String> events = FirmwareRig.events();
        // The event list is the failure message, so a failing run shows what was actually sent.
        assertTrue(events.toString(), events.contains("update_started") && events.contains("update_succeeded"));
        assertTrue(events.toString(), !events.contains("flow_abandoned") && !events.contains("update_failed"));
        // done: back to the list
        button.performClick();
        assertTrue(activity.isFinishing());
        rig.finished(controller);
        // back in normal mode with the new build, the row offers no update any more
        FirmwareRig.waitUntil(() -> device.hasImplementation(DriverInfo.class)
                && device.getImplementation(DriverInfo.class).getBuildNumber() == 113, "the new build advertised");
        // listItem is checked for null before its view is used, because the row may not be present
        // at every poll.
        FirmwareRig.waitUntil(() -> rig.listItem("Living Room") != null && rig.listItem("Living Room")
                .findViewById(R.id.button_firmware).getVisibility() != View.VISIBLE, "the row without update button");
    }

    /**
     * Counts the requests the DownloadManager shadow has recorded, not downloads that have
     * finished.
     */
    static int downloads(FirmwareRig rig) {
        DownloadManager manager = (DownloadManager) rig.app.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(manager).getRequestCount();
    }

    /**
     * Null both when the container holds some other fragment and when the FirmwareFragment has no
     * view yet, so callers can poll it.
     */
    static FirmwareFragment fragment(FirmwareActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        return f instanceof FirmwareFragment && f.getView() != null ? (FirmwareFragment) f : null;
    }
}
