package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.standin.StandInBootloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Job 1: a firmware update from the device's update button to complete, on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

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
        Device device = rig.discover("mac", rig.subs.get(0).address);

        FirmwareActivity.start(rig.host(), device.getIdentifier(), false);
        ActivityController<FirmwareActivity> controller = rig.startNext(FirmwareActivity.class);
        final FirmwareActivity activity = controller.get();

        // proximity: the subwoofer comes close enough
        rig.subs.get(0).setRssi(-40);
        FirmwareRig.waitUntil(() -> fragment(activity) != null, "the release notes after the proximity check");
        FirmwareFragment fragment = fragment(activity);
        FirmwareViewModel model = ReflectionHelpers.getField(fragment, "firmwarePresenter");
        assertEquals(FirmwareViewModel.Stage.RELEASE_NOTES, model.getStage());

        // the update button: download from the server, then the bootloader
        Button button = fragment.getView().findViewById(R.id.button_firmware);
        button.performClick();
        assertEquals(FirmwareViewModel.Stage.DOWNLOADING, model.getStage());
        FirmwareRig.waitUntil(() -> downloads(rig) > 0, "download requested");
        rig.runDownloads();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "update complete");

        // every row of the file reached the bootloader's flash, in order
        List<String> lines = FirmwareRig.lines("subwoofer_update.cyacd");
        Map<Integer, byte[]> rows = rig.bootloader.getRows();
        assertEquals(lines.size() - 1, rows.size());
        int i = 1;
        for (Map.Entry<Integer, byte[]> row : rows.entrySet()) {
            String line = lines.get(i++);
            assertEquals(Integer.parseInt(line.substring(3, 7), 16), (int) row.getKey());
            assertArrayEquals(FirmwareRig.hex(line.substring(11, line.length() - 2)), row.getValue());
        }
        assertTrue(rig.bootloader.isApplicationValid());
        List<Integer> commands = rig.bootloader.getCommands();
        assertEquals(StandInBootloader.ENTER_BOOTLOADER, (int) commands.get(0));
        assertEquals(StandInBootloader.EXIT_BOOTLOADER, (int) commands.get(commands.size() - 1));
        assertEquals(100, model.getProgress());
        assertEquals(rig.app.getString(R.string.BTN_09), button.getText().toString());
        assertNotNull(device);
    }

    static int downloads(FirmwareRig rig) {
        android.app.DownloadManager manager = (android.app.DownloadManager) rig.app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        return org.robolectric.Shadows.shadowOf(manager).getRequestCount();
    }

    static FirmwareFragment fragment(FirmwareActivity activity) {
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
        return f instanceof FirmwareFragment && f.getView() != null ? (FirmwareFragment) f : null;
    }
}
