package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.DeviceFilter;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.standin.StandInBootloader;
import com.tortenor.standin.StandInFirmwareMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 2: recovery of subwoofers left in bootloader mode, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRecoveryTest {

    /**
     * The second subwoofer's address in bootloader mode. It differs from FirmwareRig.OTA_ADDRESS
     * so the two are found as separate devices.
     */
    private static final String SECOND_OTA_ADDRESS = "B0:67:2F:00:0A:02";

    private FirmwareRig rig;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    @Test
    public void recoveryWritesTheFirmwareThenOffersTheNextBootloaderDevice() throws Exception {
        rig = new FirmwareRig("subwoofer_update.cyacd").withFirstInBootloader();
        // Built with the same arguments as the rig's own bootloader, so the same firmware file is
        // written to either one.
        StandInBootloader secondBootloader = new StandInBootloader(FirmwareRig.SILICON_ID, 0, 0x0020, 0x03FF);
        StandInFirmwareMode second = StandInFirmwareMode.inBootloader(rig.subs.get(1), SECOND_OTA_ADDRESS,
                secondBootloader, 113);
        // the device list offers the recovery cell for the subwoofers found in bootloader mode
        rig.openList();
        // Waits until both bootloader-mode devices are found under "ota_mac" and the list shows
        // its recovery cell.
        FirmwareRig.waitUntil(() -> rig.find("ota_mac", FirmwareRig.OTA_ADDRESS) != null
                && rig.find("ota_mac", SECOND_OTA_ADDRESS) != null && rig.recoveryCell() != null, "the recovery cell");
        assertTrue(DeviceFilter.isLegacyDevice(rig.find("ota_mac", FirmwareRig.OTA_ADDRESS)));
        assertTrue(DeviceFilter.isLegacyDevice(rig.find("ota_mac", SECOND_OTA_ADDRESS)));
        rig.recoveryCell().performClick();
        ActivityController<FirmwareActivity> controller = rig.startNext(FirmwareActivity.class);
        final FirmwareActivity activity = controller.get();
        // the cell takes one of them (a set's first); its scan is the one followed
        DeviceIdentifierParcel started = activity.getIntent().getParcelableExtra(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
        // Which subwoofer the cell starts is not fixed, so the test reads the address from the
        // started intent and names the two chosen and other.
        boolean firstChosen = FirmwareRig.OTA_ADDRESS.equals(started.getIdentifier().getValue("ota_mac"));
        StandInFirmwareMode chosen = firstChosen ? rig.firmwareMode : second;
        StandInFirmwareMode other = firstChosen ? second : rig.firmwareMode;
        FirmwareRig.idle();
        // Only the chosen device's signal is raised, since the screen follows that device's scan.
        chosen.bootloaderDevice.setRssi(-40);
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.fragment(activity) != null, "the update screen");
        FirmwareRig.idle();
        FirmwareFragment fragment = FirmwareUpdateTest.fragment(activity);
        final FirmwareViewModel model = ReflectionHelpers.getField(fragment, "firmwarePresenter");
        assertTrue(model.isMandatory());

        Button button = fragment.getView().findViewById(R.id.button_firmware);
        button.performClick();
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.downloads(rig) > 0, "download requested");
        rig.runDownloads();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "recovery complete");
        FirmwareRig.idle();

        // The chosen bootloader holds every row, that is, the file's lines minus the header.
        assertEquals(FirmwareRig.lines("subwoofer_update.cyacd").size() - 1, chosen.bootloader.getRows().size());
        assertTrue(chosen.bootloader.isApplicationValid());
        assertTrue(other.bootloader.getRows().isEmpty());
        assertEquals(rig.app.getString(R.string.FMW_003_03), model.getStageNotes().toString());
        // the recovered subwoofer restarts in normal mode and leaves bootloader mode behind
        FirmwareRig.waitUntil(() -> rig.find("ota_mac", chosen.bootloaderDevice.address) == null
                && rig.find("mac", chosen.normal.address) != null, "recovered subwoofer back in normal mode");
        // No dialog was shown at any point during the recovery.
        assertNull(ShadowDialog.getLatestDialog());

        // done: the next subwoofer in bootloader mode gets its own recovery
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirmwareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRecovery", false));
        DeviceIdentifierParcel parcel = next.getParcelableExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
        // The next recovery targets the other device's bootloader address.
        assertEquals(other.bootloaderDevice.address, parcel.getIdentifier().getValue("ota_mac"));
        assertTrue(activity.isFinishing());
    }
}
