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
import com.tortenor.devicelibrary.Device;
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
        StandInBootloader secondBootloader = new StandInBootloader(FirmwareRig.SILICON_ID, 0, 0x0020, 0x03FF);
        StandInFirmwareMode.inBootloader(rig.subs.get(1), SECOND_OTA_ADDRESS, secondBootloader, 113);
        Device legacy = rig.discover("ota_mac", FirmwareRig.OTA_ADDRESS);
        FirmwareRig.waitUntil(() -> rig.find("ota_mac", SECOND_OTA_ADDRESS) != null, "second bootloader device");
        assertTrue(DeviceFilter.isLegacyDevice(legacy));

        // the recovery cell starts the flow for the first device in bootloader mode
        FirmwareActivity.start(rig.host(), legacy.getIdentifier(), true);
        ActivityController<FirmwareActivity> controller = rig.startNext(FirmwareActivity.class);
        final FirmwareActivity activity = controller.get();
        rig.firmwareMode.bootloaderDevice.setRssi(-40);
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.fragment(activity) != null, "the update screen");
        FirmwareFragment fragment = FirmwareUpdateTest.fragment(activity);
        final FirmwareViewModel model = ReflectionHelpers.getField(fragment, "firmwarePresenter");
        assertTrue(model.isMandatory());

        Button button = fragment.getView().findViewById(R.id.button_firmware);
        button.performClick();
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.downloads(rig) > 0, "download requested");
        rig.runDownloads();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "recovery complete");

        assertEquals(FirmwareRig.lines("subwoofer_update.cyacd").size() - 1, rig.bootloader.getRows().size());
        assertTrue(rig.bootloader.isApplicationValid());
        assertTrue(secondBootloader.getRows().isEmpty());
        assertEquals(rig.app.getString(R.string.FMW_003_03), model.getStageNotes().toString());
        // the first subwoofer restarts in normal mode and leaves bootloader mode behind
        FirmwareRig.waitUntil(() -> rig.find("ota_mac", FirmwareRig.OTA_ADDRESS) == null
                && rig.find("mac", rig.subs.get(0).address) != null, "first subwoofer back in normal mode");
        assertNull(ShadowDialog.getLatestDialog());

        // done: the next subwoofer in bootloader mode gets its own recovery
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirmwareActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRecovery", false));
        DeviceIdentifierParcel parcel = next.getParcelableExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
        assertEquals(SECOND_OTA_ADDRESS, parcel.getIdentifier().getValue("ota_mac"));
        assertTrue(activity.isFinishing());
    }
}
