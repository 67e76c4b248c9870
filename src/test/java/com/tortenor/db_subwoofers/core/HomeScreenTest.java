package com.tortenor.db_subwoofers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.Looper;
import android.databinding.DataBindingUtil;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.SubCore;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.core.binding.SubwooferListBaseBinding;
import com.tortenor.db_subwoofers.core.binding.SubwooferNameBinding;
import com.tortenor.db_subwoofers.core.views.SubwooferActivity;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.standin.MetadataServer;
import com.tortenor.standin.StandInBootloader;
import com.tortenor.standin.StandInFirmwareMode;
import com.tortenor.standin.StandInSubwoofers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The home screen with stand-in subwoofers in range: rows, rename and what leads away from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private SubCore app;
    private List<StandInSubwoofers.Subwoofer> subwoofers;
    private ActivityController<SubwooferListActivity> controller;
    private SubwooferListBaseBinding list;

    /**
     * Devices are installed before any test opens the list. A test can therefore set an error
     * mask, a bootloader mode or a write handler before discovery meets the device.
     */
    @Before
    public void setUp() {
        app = AppRig.freshStart();
        AnalyticsManager.getInstance().setCollectionEnabled(true);
        subwoofers = StandInSubwoofers.install();
    }

    private void open() {
        controller = Robolectric.buildActivity(SubwooferListActivity.class).setup();
        AppRig.idle();
        list = SubwooferListTest.binding(controller.get());
        layout();
    }

    /**
     * A RecyclerView creates child views only during layout, and Robolectric does not lay it out
     * on its own. This must run again after any change to the adapter before row or
     * findViewHolderForAdapterPosition are used; 360 by 2000 is tall enough for every row in these
     * tests.
     */
    private void layout() {
        AppRig.idle();
        RecyclerView recycler = list.subwooferList;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 360, 2000);
    }

    /** The row binding of the subwoofer with this name. */
    private SubwooferNameBinding row(String name) {
        // Only children that are already laid out are searched, so a row that has not been laid
        // out also ends in the AssertionError. The match uses the name field's current text, which
        // during a rename is the typed text.
        RecyclerView recycler = list.subwooferList;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            Object binding = DataBindingUtil.getBinding(recycler.getChildAt(i));
            if (binding instanceof SubwooferNameBinding
                    && name.equals(((SubwooferNameBinding) binding).nameEditText.getText().toString())) {
                return (SubwooferNameBinding) binding;
            }
        }
        throw new AssertionError("no row named " + name);
    }

    private static void click(View view) {
        view.performClick();
        AppRig.idle();
    }

    @Test
    public void eachSubwooferInRangeShowsAsARow() {
        open();
        assertEquals(3, list.subwooferList.getAdapter().getItemCount());
        SubwooferNameBinding livingRoom = row("Living Room");
        assertEquals("DB1 Subwoofer", livingRoom.subwooferLabel.getText().toString());
        assertEquals("DB2 Subwoofer", row("Cinema").subwooferLabel.getText().toString());
        // the status goes once a device is found
        assertNotEquals(View.VISIBLE, list.titleText.getVisibility());
        int found = 0;
        for (FirebaseAnalytics.Event event : AppRig.analytics().events) {
            if ("device_found".equals(event.name)) {
                found++;
                assertEquals("discovery", event.params.getString("component"));
            }
        }
        assertEquals(2, found);
    }

    @Test
    public void aSubwooferInBootloaderModeShowsTheRecoveryCellAndTheGuidesCellLeadsToTheGuides() {
        // The second device is put into bootloader mode before open, so discovery meets it in that
        // state. The list then shows a recovery cell at position 1 in place of its row, and the
        // count stays 3.
        StandInFirmwareMode.inBootloader(subwoofers.get(1), "B0:67:2F:00:0A:02",
                new StandInBootloader(0x0E34119EL, 0, 0x0020, 0x03FF), 113);
        open();
        RecyclerView recycler = list.subwooferList;
        assertEquals(3, recycler.getAdapter().getItemCount());
        View recovery = recycler.findViewHolderForAdapterPosition(1).itemView;
        // The attention text is the SUB_001_07 format filled with 1. Clicking the cell must start
        // the firmware activity with isRecovery set; that activity is named by string here, not by
        // class.
        assertEquals(String.format(app.getString(R.string.SUB_001_07), 1),
                ((TextView) recovery.findViewById(R.id.recovery_attention_text)).getText().toString());
        recovery.performClick();
        Intent firmware = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.tortenor.db_subwoofers.firmware.views.FirmwareActivity", firmware.getComponent().getClassName());
        assertTrue(firmware.getBooleanExtra("isRecovery", false));

        // Position 0 is the guides cell.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("com.tortenor.db_subwoofers.core.views.GuidesActivity",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRecoveryCellComesBackWhenLocationIsSwitchedOnAgain() {
        StandInFirmwareMode.inBootloader(subwoofers.get(1), "B0:67:2F:00:0A:02",
                new StandInBootloader(0x0E34119EL, 0, 0x0020, 0x03FF), 113);
        open();
        assertEquals(3, list.subwooferList.getAdapter().getItemCount());
        // location off clears the list; on again, the subwoofer and the recovery cell come back
        setLocation(Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(1, list.subwooferList.getAdapter().getItemCount());
        setLocation(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        layout();
        assertEquals(3, list.subwooferList.getAdapter().getItemCount());
        assertNotNull(list.subwooferList.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.recovery_attention_text));
    }

    /**
     * Writing the secure setting alone is not enough. The app hears of the change through the
     * MODE_CHANGED_ACTION broadcast, and idle lets its receiver run.
     */
    private void setLocation(int mode) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        app.sendBroadcast(new Intent(LocationManager.MODE_CHANGED_ACTION));
        AppRig.idle();
    }

    @Test
    public void aValidNameIsWrittenToTheSubwooferAndShown() {
        open();
        SubwooferNameBinding row = row("Living Room");
        click(row.renameButton);
        assertEquals(View.VISIBLE, row.renameControls.getVisibility());
        row.nameEditText.setText("Basement");
        click(row.confirmButton);
        AppRig.idle();
        StandInSubwoofers.Subwoofer sub = subwoofers.get(0);
        assertEquals("Basement", sub.getName());
        assertEquals("Basement", new String(sub.get(GattUuids.deviceNameUuid), StandardCharsets.UTF_8));
        layout();
        assertNotNull(row("Basement"));
    }

    /**
     * Device 0 is lost while Cinema is in rename mode, which moves Cinema up in the adapter. The
     * confirmed name must still land on device 1, and lost device 0 must keep its old name.
     */
    @Test
    public void aSubwooferLostAboveTheRenamedRowLeavesTheNewNameOnTheRenamedSubwoofer() {
        open();
        // the subwoofer above the renamed row goes out of range while the new name is typed
        SubwooferNameBinding cinema = row("Cinema");
        click(cinema.renameButton);
        cinema.nameEditText.setText("Basement");
        subwoofers.get(0).lose();
        // waitForTheLoss returns once at most two items remain. The next assertion then confirms
        // that exactly one device row was removed.
        waitForTheLoss(() -> list.subwooferList.getAdapter().getItemCount() <= 2);
        assertEquals(2, list.subwooferList.getAdapter().getItemCount());
        layout();
        click(cinema.confirmButton);
        AppRig.idle();
        assertEquals("Basement", subwoofers.get(1).getName());
        assertEquals("Living Room", subwoofers.get(0).getName());
    }

    @Test
    public void anInvalidNameIsRefusedAndTheOldNameComesBack() {
        open();
        SubwooferNameBinding row = row("Living Room");
        click(row.renameButton);
        // more than 20 bytes: the field reverts to the last valid name
        row.nameEditText.setText("A name far too long for it");
        assertEquals("Living Room", row.nameEditText.getText().toString());
        // empty: confirming does nothing, the row stays in rename mode
        row.nameEditText.setText("");
        AppRig.idle();
        // The alpha is compared with a 0.001 tolerance because it is a float.
        assertEquals(0.3f, row.confirmButton.getAlpha(), 0.001f);
        click(row.confirmButton);
        assertEquals(View.VISIBLE, row.renameControls.getVisibility());
        click(row.cancelButton);
        layout();
        assertEquals("Living Room", subwoofers.get(0).getName());
        // An empty write list proves that neither the overlong name nor the empty one reached the
        // device. Cancel restores the row under its old name.
        assertTrue(subwoofers.get(0).writesTo(GattUuids.deviceNameUuid).isEmpty());
        assertNotNull(row("Living Room"));
    }

    @Test
    public void aFailedWriteShowsTheErrorDialog() {
        // Every write to the name characteristic returns this status, so the test expects
        // ERR_005_01 in the latest dialog and the device to keep its old name.
        subwoofers.get(0).onWrite(GattUuids.deviceNameUuid, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                return 0x85; // GATT_ERROR
            }
        });
        open();
        SubwooferNameBinding row = row("Living Room");
        click(row.renameButton);
        row.nameEditText.setText("Basement");
        click(row.confirmButton);
        AppRig.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.ERR_005_01),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Living Room", subwoofers.get(0).getName());
    }

    /**
     * Robolectric only records the started intent, so the SubwooferActivity is built from that
     * intent by hand. The returned activity is live and receives later device events, which
     * aLostDevice… relies on.
     */
    private SubwooferActivity openErrorScreen(String name) {
        click(row(name).errorButton);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SubwooferActivity.class.getName(), intent.getComponent().getClassName());
        SubwooferActivity error = Robolectric.buildActivity(SubwooferActivity.class, intent).setup().get();
        AppRig.idle();
        return error;
    }

    /**
     * Returns the searched text when some view in the window contains it, and null otherwise, so
     * callers can use assertNotNull as a presence check.
     */
    private static String text(android.app.Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : text;
    }

    /**
     * Mask 1 on Living Room must show ERR_004_01 and ERR_004_02, and mask 4 on Cinema must show
     * ERR_009_02. Only the last recorded event is checked, so opening the screen has to log
     * error_read, with error 1 and the row's model label, after every other event.
     */
    @Test
    public void theErrorButtonShowsTheTextForTheDevicesErrorMask() {
        subwoofers.get(0).setErrorMask(1);
        subwoofers.get(1).setErrorMask(4);
        open();
        assertEquals(View.VISIBLE, row("Living Room").errorButton.getVisibility());
        SubwooferActivity error = openErrorScreen("Living Room");
        assertNotNull(text(error, app.getString(R.string.ERR_004_01)));
        assertNotNull(text(error, app.getString(R.string.ERR_004_02)));
        FirebaseAnalytics.Event read = AppRig.analytics().events.get(AppRig.analytics().events.size() - 1);
        assertEquals("error_read", read.name);
        assertEquals(1, read.params.getInt("error"));
        assertEquals("DB1 Subwoofer", read.params.getString("model"));
        assertTrue(AppRig.analytics().screens.contains("error"));

        SubwooferActivity overheated = openErrorScreen("Cinema");
        assertNotNull(text(overheated, app.getString(R.string.ERR_009_02)));
    }

    @Test
    public void anUnknownErrorMaskShowsNoErrorButton() {
        // Mask 2 is treated as unknown, so the button must be GONE, not merely INVISIBLE.
        subwoofers.get(0).setErrorMask(2);
        open();
        assertEquals(View.GONE, row("Living Room").errorButton.getVisibility());
    }

    /**
     * Losing the device must finish its open SubwooferActivity and show exactly one SUB_002_02
     * dialog over the list, which drops to two items.
     */
    @Test
    public void aLostDeviceClosesItsScreenAndTheListShowsTheDeviceLostDialog() {
        subwoofers.get(0).setErrorMask(1);
        open();
        SubwooferActivity error = openErrorScreen("Living Room");
        assertFalse(error.isFinishing());
        subwoofers.get(0).lose();
        waitForTheLoss(error::isFinishing);
        assertTrue(error.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(android.R.id.content));
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.SUB_002_02), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // and its row has gone
        assertEquals(2, list.subwooferList.getAdapter().getItemCount());
    }

    @Test
    public void aMissingLocationPermissionIsAskedForAgainAndDiscoveryStartsOnGrant() {
        // Both location permissions are denied, so open must show SUB_002_03 with only the
        // non-device cell and must request coarse location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertEquals(app.getString(R.string.SUB_002_03), list.titleText.getText().toString());
        assertEquals(1, list.subwooferList.getAdapter().getItemCount());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // Android's permission dialog covers the list while the user answers
        controller.pause();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // the answer reaches the fragment with its own request code (the low 16 bits)
        controller.get().getSupportFragmentManager().findFragmentByTag("subwoofer_list_fragment")
                .onRequestPermissionsResult(request.requestCode & 0xffff, request.requestedPermissions, new int[] {0});
        controller.resume();
        AppRig.idle();
        layout();
        assertEquals(3, list.subwooferList.getAdapter().getItemCount());
        // One location_permission_reprompt event with granted true is enough; the or-assignment
        // keeps the flag once it is set.
        boolean reprompt = false;
        for (FirebaseAnalytics.Event event : AppRig.analytics().events) {
            reprompt |= "location_permission_reprompt".equals(event.name) && event.params.getBoolean("granted");
        }
        assertTrue(reprompt);
    }

    /**
     * The four bundled asset files are copied under the served file names, with the DB1 label
     * changed. A row showing the new label proves that the list fetched the metadata, and the
     * unchanged DB2 label shows that only the edited text differs.
     */
    @Test
    public void theListRefreshesTheFourMetadataSetsFromTheServerAndTheRowsFollow() throws Exception {
        File served = java.nio.file.Files.createTempDirectory("served").toFile();
        String[][] names = {{"device_metadata.json", "db_metadata.json"}, {"guides.json", "db_guides.json"},
                {"speakers.json", "db_inusewith.json"}, {"roomeq.json", "db_roomeq.json"}};
        for (String[] name : names) {
            String text = new String(readAll(app.getAssets().open(name[0])), StandardCharsets.UTF_8);
            java.nio.file.Files.write(new File(served, name[1]).toPath(),
                    text.replace("DB1 Subwoofer", "DB1 Subwoofer II").getBytes(StandardCharsets.UTF_8));
        }
        // useFor points the app at the local server before open, so the first load goes there.
        // close runs in finally, so the server stops even when an assertion fails.
        MetadataServer server = MetadataServer.start(served);
        try {
            server.useFor(app);
            open();
            // Polls for up to 10 s of real time and lays the list out on each round so the row is
            // rebound with a refreshed label.
            long until = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < until
                    && !"DB1 Subwoofer II".equals(row("Living Room").subwooferLabel.getText().toString())) {
                layout();
            }
            assertEquals("DB1 Subwoofer II", row("Living Room").subwooferLabel.getText().toString());
            assertEquals("DB2 Subwoofer", row("Cinema").subwooferLabel.getText().toString());
            ArrayList<String> asked = new ArrayList<>();
            for (MetadataServer.Request request : server.requests()) {
                asked.add(request.path);
                // Every request must start with the app's user agent, with its space
                // percent-encoded, and exactly four requests must be made, one per set. The
                // collected paths serve as the failure message.
                assertTrue(request.userAgent.startsWith("DB%20Subwoofers/1.3.2.49"));
            }
            assertEquals(asked.toString(), 4, asked.size());
        } finally {
            server.close();
        }
    }

    /** The discoverer drops a device it has not seen for 15 s of wall-clock time: waits up to 30 s for done. */
    private static void waitForTheLoss(BooleanSupplier done) {
        long until = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppRig.idle();
        }
    }

    /**
     * Copies the stream in 8 KiB chunks until read returns -1 at end of stream. try-with-resources
     * closes the asset even if a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
