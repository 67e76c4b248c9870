package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareFragment;
import com.tortenor.devicelibrary.Device;
import com.tortenor.standin.StandInBootloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/** Job 3: failures of the update and the dialogs they show. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFailureTest {

    /**
     * Set by openReleaseNotes. The null check in tearDown covers a test that fails before the rig
     * is built.
     */
    private FirmwareRig rig;
    private FirmwareActivity activity;
    private FirmwareFragment fragment;
    private FirmwareViewModel model;
    private ActivityController<FirmwareActivity> controller;

    @After
    public void tearDown() {
        if (rig != null) {
            rig.close();
        }
    }

    /** The update screen of the first subwoofer, at its release notes. */
    private void openReleaseNotes(String firmwareFile) throws Exception {
        // A null firmwareFile writes no firmware to the server folder, which the failed-download
        // test relies on.
        rig = new FirmwareRig(firmwareFile).withUpdatableFirst();
        // discover starts discovery and waits until a device whose "mac" value is this address is
        // found.
        Device device = rig.discover("mac", rig.subs.get(0).address);
        FirmwareActivity.start(rig.host(), device.getIdentifier(), false);
        controller = rig.startNext(FirmwareActivity.class);
        activity = controller.get();
        // A strong signal is set once the screen has started, before waiting for its fragment. The
        // proximity test later lowers it to -90.
        rig.subs.get(0).setRssi(-40);
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.fragment(activity) != null, "the release notes");
        fragment = FirmwareUpdateTest.fragment(activity);
        // The view model lives in the fragment's private field "firmwarePresenter" and is read by
        // reflection. Renaming that field breaks every test here.
        model = ReflectionHelpers.getField(fragment, "firmwarePresenter");
    }

    private void pressUpdate() {
        ((Button) fragment.getView().findViewById(R.id.button_firmware)).performClick();
    }

    /** Presses update and lets the download from the server run. */
    private void startUpdate() {
        pressUpdate();
        // Waits until the rig has recorded at least one download request before running the
        // pending downloads. runDownloads turns an IOException into an AssertionError.
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.downloads(rig) > 0, "download requested");
        rig.runDownloads();
    }

    private static AlertDialog waitForDialog(String what) {
        // Waits until a dialog is both present and showing. The cast below throws if that dialog
        // is not an AlertDialog.
        FirmwareRig.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), what);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        // The message is read from the dialog's dialog_message view, and the assertion fails the
        // test if that view is missing.
        TextView text = dialog.findViewById(R.id.dialog_message);
        assertNotNull(text);
        return text.getText().toString();
    }

    private String text(int id) {
        return rig.app.getString(id);
    }

    /**
     * A retry dialog is recognised by BTN_16 on its positive button and BTN_19 on its negative
     * button.
     */
    private void assertRetryDialog(AlertDialog dialog) {
        assertEquals(text(R.string.BTN_16), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(text(R.string.BTN_19), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void rowChecksumThatDoesNotMatchEndsTheUpdateWithTheRetryDialog() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        // corruptRow(0x0042) makes that row's checksum fail to match. corruptRow(-1) below lifts
        // the fault for the retry.
        rig.bootloader.corruptRow(0x0042);
        startUpdate();

        AlertDialog dialog = waitForDialog("retry dialog");
        assertRetryDialog(dialog);
        assertEquals(text(R.string.firmware_retry_update), message(dialog));
        // rows after the bad one were never sent, and the bootloader was not left
        assertEquals(3, rig.bootloader.getRows().size());
        assertFalse(rig.bootloader.getCommands().contains(StandInBootloader.EXIT_BOOTLOADER));
        assertTrue(rig.firmwareMode.isInBootloader());

        // the flash is fine now: Try again downloads the file once more and writes every row
        rig.bootloader.corruptRow(-1);
        // sent counts the commands that went out before Try again. commands.subList(sent, ...)
        // later takes only the retry's commands from this list.
        List<Integer> commands = rig.bootloader.getCommands();
        int sent = commands.size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FirmwareRig.waitUntil(() -> FirmwareUpdateTest.downloads(rig) > 1, "second download requested");
        rig.runDownloads();
        FirmwareRig.waitUntil(() -> model.getStage() == FirmwareViewModel.Stage.COMPLETE, "update complete");
        Button done = fragment.getView().findViewById(R.id.button_firmware);
        assertEquals(text(R.string.BTN_09), done.getText().toString());
        // each command of the retry went out once: the failed driver left the replies alone
        List<Integer> retry = commands.subList(sent, commands.size());
        // lines() drops blank lines, and the first remaining line is the .cyacd header, not a row.
        // For example, 18 lines give 17 rows.
        int rows = FirmwareRig.lines("subwoofer_update.cyacd").size() - 1;
        assertEquals(1, Collections.frequency(retry, StandInBootloader.ENTER_BOOTLOADER));
        assertEquals(rows, Collections.frequency(retry, StandInBootloader.VERIFY_ROW));
        assertEquals(1, Collections.frequency(retry, StandInBootloader.VERIFY_CHECKSUM));
        assertEquals(1, Collections.frequency(retry, StandInBootloader.EXIT_BOOTLOADER));
        done.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badStatusReplyEndsTheUpdateWithTheRetryDialog() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        // The next PROGRAM_ROW gets an ERR_ROW reply, so the very first row write fails. No row is
        // stored and no VERIFY_ROW is sent.
        rig.bootloader.failNext(StandInBootloader.PROGRAM_ROW, StandInBootloader.ERR_ROW);
        startUpdate();

        assertRetryDialog(waitForDialog("retry dialog"));
        assertTrue(rig.bootloader.getRows().isEmpty());
        assertFalse(rig.bootloader.getCommands().contains(StandInBootloader.VERIFY_ROW));
    }

    @Test
    public void malformedFirmwareLineFailsAtTheApplicationChecksum() throws Exception {
        openReleaseNotes("subwoofer_update_malformed.cyacd");
        startUpdate();

        AlertDialog dialog = waitForDialog("retry dialog");
        assertRetryDialog(dialog);
        // the rows before the malformed line were written, then the bootloader's application
        // checksum (reply 00) was refused and the bootloader not left
        assertEquals(4, rig.bootloader.getRows().size());
        assertFalse(rig.bootloader.isApplicationValid());
        assertTrue(rig.bootloader.getCommands().contains(StandInBootloader.VERIFY_CHECKSUM));
        assertFalse(rig.bootloader.getCommands().contains(StandInBootloader.EXIT_BOOTLOADER));
        // Only COMPLETE is ruled out here; the exact stage after this failure is not pinned.
        assertFalse(model.getStage() == FirmwareViewModel.Stage.COMPLETE);
    }

    @Test
    public void failedDownloadOffersARetryWithItsMessage() throws Exception {
        // No firmware file is served, so the download fails with ERR_007_00 before any bootloader
        // command.
        openReleaseNotes(null);
        startUpdate();

        AlertDialog dialog = waitForDialog("retry dialog");
        assertRetryDialog(dialog);
        assertEquals(text(R.string.ERR_007_00), message(dialog));
        assertTrue(rig.bootloader.getCommands().isEmpty());
    }

    @Test
    public void lowPhoneBatteryStopsTheUpdateBeforeItStarts() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        // battery() sends a sticky ACTION_BATTERY_CHANGED with level 15 on a scale of 100.
        rig.battery(15);
        pressUpdate();

        AlertDialog dialog = waitForDialog("low battery dialog");
        assertEquals(text(R.string.firmware_low_battery), message(dialog));
        // The update stops before it starts: the stage stays at the release notes and no download
        // is requested.
        assertEquals(FirmwareViewModel.Stage.RELEASE_NOTES, model.getStage());
        assertEquals(0, FirmwareUpdateTest.downloads(rig));

        // at 20%, the default minimum (no level stored), the update goes on
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal of the low battery dialog run before the battery level changes.
        FirmwareRig.idle();
        // At 20 of 100 the update proceeds while 15 stopped it, so a level equal to the minimum
        // passes.
        rig.battery(20);
        pressUpdate();
        assertEquals(FirmwareViewModel.Stage.DOWNLOADING, model.getStage());
        assertEquals(1, FirmwareUpdateTest.downloads(rig));
        // The latest dialog is still the low battery one, now closed, so no new dialog appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the screen is left, so its download monitor stops before it would report a stall
        controller.pause().stop().destroy();
    }

    @Test
    public void subwooferMovingAwayShowsTheProximityWarning() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        rig.subs.get(0).setRssi(-90);

        AlertDialog dialog = waitForDialog("leaving proximity dialog");
        // named as the screens name it, by the metadata's marketing name
        assertEquals(String.format(text(R.string.ERR_012_02), "DB1 Subwoofer"), message(dialog));
    }

    @Test
    public void subwooferLostDuringTheUpdateShowsTheFailureDialog() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        // the subwoofer goes out of range once two rows are written
        rig.bootloader.setRowListener(rows -> {
            if (rows == 2) {
                rig.firmwareMode.bootloaderDevice.lose();
            }
        });
        startUpdate();

        AlertDialog dialog = waitForDialog("update failed dialog");
        assertEquals(text(R.string.firmware_update_failed), message(dialog));
        assertEquals(text(R.string.BTN_04), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(2, rig.bootloader.getRows().size());
    }

    @Test
    public void retryDialogIsClosedWhenTheScreenIsRecreated() throws Exception {
        openReleaseNotes("subwoofer_update.cyacd");
        rig.bootloader.corruptRow(0x0042);
        startUpdate();
        AlertDialog retry = waitForDialog("retry dialog");
        assertRetryDialog(retry);

        // the phone is turned: the screen is destroyed and built again, its dialogs closed
        controller.recreate();
        FirmwareRig.idle();
        // The check uses the old dialog reference, since a rebuilt screen may show dialogs of its
        // own.
        assertFalse(retry.isShowing());
    }
}
