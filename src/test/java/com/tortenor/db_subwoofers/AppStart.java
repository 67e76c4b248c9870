package com.tortenor.db_subwoofers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortenor.db_subwoofers.core.binding.FirstLaunchBinding;
import com.tortenor.db_subwoofers.core.views.FirstLaunchActivity;
import com.tortenor.db_subwoofers.core.views.GuidesActivity;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.roomeq.views.RoomEQActivity;
import com.tortenor.db_subwoofers.submanagement.views.AudioTuningActivity;
import com.tortenor.devicelibrary.firmware.FirmwareDriverService;
import com.tortenor.standin.MetadataServer;
import com.tortenor.standin.StandInBootloader;
import com.tortenor.standin.StandInDownloads;
import com.tortenor.standin.StandInRoom;
import com.tortenor.standin.StandInSubwoofers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app under Robolectric from LaunchActivity (the manifest's Application, SubCore,
 * has already run, as on a phone), follows the activities each screen starts and saves a PNG of each
 * screen under target/screens. Only the host's part: the app's own code does the rest.
 * From the list: guides, the error screen, rename, audio tuning (inputs, stereo settings) and from
 * there room EQ to its end, a firmware update to complete, and settings.
 * Run: mvn -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;
    private List<StandInSubwoofers.Subwoofer> inRange;
    private StandInBootloader bootloader;

    @Test
    public void start() throws Exception {
        // the phone: Bluetooth and location services on
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // the phone's battery, the microphone allowed, and the system's binding of the update service
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FirmwareDriverService.class),
                Robolectric.buildService(FirmwareDriverService.class).create().get().onBind(null));
        // the metadata service stand-in, found through the app's base-address setting: the bundled
        // metadata, but a newer firmware (build 113) whose .cyacd it serves as well
        MetadataServer server = MetadataServer.serveBundled(app);
        File metadata = server.file("db_metadata.json");
        Files.write(metadata.toPath(), new String(Files.readAllBytes(metadata.toPath()), StandardCharsets.UTF_8)
                .replace("\"latestFirmwareVersion\": \"112\"", "\"latestFirmwareVersion\": \"113\"")
                .replace("Version 1.112", "Version 1.113")
                .replace("\"firmwareDownloadURL\": \"\"", "\"firmwareDownloadURL\": \"${BASE}/subwoofer_update.cyacd\"")
                .getBytes(StandardCharsets.UTF_8));
        try (InputStream in = getClass().getResourceAsStream("/firmware/subwoofer_update.cyacd")) {
            Files.copy(in, server.file("subwoofer_update.cyacd").toPath());
        }

        // The launcher starts the list and, on a first launch, the first-launch screens above it:
        // the top one is seen first, the list when it finishes.
        followFrom(Robolectric.buildActivity(LaunchActivity.class).setup());
    }

    /**
     * Opens a started activity, saves its screen, uses it as a user would and opens what it starts;
     * then the user goes back from it. Returns its controller, paused (null: outside the app).
     */
    private ActivityController<? extends Activity> open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // outside the app (a browser tab, Android's permission dialog): not the host's to show
            System.out.println("leaves the app: " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        // as on a phone, an activity started from another sits above it in the same task
        shadowOf(controller.get()).setIsTaskRoot((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Activity activity = controller.setup().get();
        idle();
        save(activity);
        if (activity instanceof FirstLaunchActivity) {
            walkFirstLaunch((FirstLaunchActivity) activity);
        } else if (activity instanceof SubwooferListActivity) {
            // ---- stand-in subwoofers in range (the device library's part) ----
            inRange = StandInSubwoofers.install();
            // the first one reports an amplifier fault, so its row has an error button
            inRange.get(0).setErrorMask(1);
            // it stands in a room with a 45 Hz mode, heard by the phone's microphone (room EQ)
            StandInRoom.install(inRange.get(0), 45, 9, 1.0);
            // the second one can be updated: its bootloader, at an address of the maker's
            bootloader = new StandInBootloader(0x0E34119EL, 0, 0x0020, 0x03FF);
            com.tortenor.standin.StandInFirmwareMode.attach(inRange.get(1), "B0:67:2F:00:0A:02", bootloader, 113);
            // ------------------------------------------------------------------
            idle();
            save(activity);
            // the guides cell, a row's error button, the overflow menu's settings
            RecyclerView list = activity.findViewById(R.id.subwoofer_list);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            followFrom(controller);
            for (int i = 1; i < list.getChildCount(); i++) {
                View error = list.getChildAt(i).findViewById(R.id.button_error);
                if (error != null && error.getVisibility() == View.VISIBLE) {
                    error.performClick();
                    idle();
                    followFrom(controller);
                    break;
                }
            }
            // rename the first subwoofer from its row
            View row = list.getChildAt(1);
            row.findViewById(R.id.button_rename_start).performClick();
            idle();
            ((TextView) row.findViewById(R.id.subwoofer_name)).setText("Basement");
            idle();
            save(activity);
            row.findViewById(R.id.button_rename_confirm).performClick();
            idle();
            save(activity);
            // audio tuning (and from there room EQ) of the renamed subwoofer
            row.findViewById(R.id.button_audio_tuning).performClick();
            idle();
            followFrom(controller);
            // the other subwoofer's update button
            rowWith(list, inRange.get(1).getName()).findViewById(R.id.button_firmware).performClick();
            idle();
            followFrom(controller);
            waitUntil("the updated subwoofer's row without update button", 60, () -> rowWith(list,
                    inRange.get(1).getName()).findViewById(R.id.button_firmware).getVisibility() != View.VISIBLE);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            save(activity);
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        } else if (activity instanceof GuidesActivity) {
            RecyclerView guides = activity.findViewById(R.id.guides_list);
            guides.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            save(activity);
        } else if (activity instanceof AudioTuningActivity) {
            walkAudioTuning(controller);
        } else if (activity instanceof RoomEQActivity) {
            walkRoomEq(activity);
        } else if (activity instanceof FirmwareActivity) {
            walkFirmwareUpdate(activity);
        }
        followFrom(controller);
        // the user goes back from a screen that stays open (back closes a shown detail first)
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            idle();
        }
        controller.pause();
        return controller;
    }

    /**
     * Opens what the activity has started. As on a phone, the activity stays paused and stopped
     * while the started one is in front, and is resumed when that one finishes.
     */
    private void followFrom(ActivityController<? extends Activity> below) throws Exception {
        Activity activity = below.get();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            if (!activity.isFinishing()) {
                below.pause().stop();
            }
            ActivityController<? extends Activity> top = open(next);
            if (!activity.isFinishing()) {
                below.restart().resume();
            }
            if (top != null) {
                top.stop().destroy();
            }
            idle();
        }
    }

    /** The settings list, the inputs and stereo screens through their cards, then room EQ from its card. */
    private void walkAudioTuning(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.get();
        waitUntil("the settings list", 20, () -> rowWith(activity, "Inputs") != null);
        find(rowWith(activity, "Inputs"), Button.class).performClick();
        idle();
        save(activity);
        find(rowWith(activity, "Stereo settings"), Button.class).performClick();
        idle();
        save(activity);
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        find(rowWith(activity, "Start Room EQ"), Button.class).performClick();
        idle();
        followFrom(controller);
        // back from room EQ: the list shows its room-EQ row; back leaves the screen
        save(activity);
        activity.onBackPressed();
        idle();
    }

    /** The room-EQ wizard: its button, pressed at each step once it is enabled, to the end. */
    private void walkRoomEq(Activity activity) throws IOException {
        Button button = activity.findViewById(R.id.roomeq_progress_button);
        // the introduction is saved already; each later step (each sample too) is saved before its press
        for (int step = 0; !activity.isFinishing(); step++) {
            // the microphone and the subwoofer take their time; the button waits for them
            waitUntil("the room-EQ button", 60, button::isEnabled);
            if (step > 0) {
                save(activity);
            }
            button.performClick();
            idle();
        }
    }

    /** Proximity, release notes, download and update to complete, then done. */
    private void walkFirmwareUpdate(Activity activity) throws IOException {
        // the user takes the phone close to the subwoofer
        inRange.get(1).setRssi(-40);
        waitUntil("the release notes", 20, () -> activity.findViewById(R.id.button_firmware) != null);
        save(activity);
        Button button = activity.findViewById(R.id.button_firmware);
        button.performClick();
        idle();
        // the phone's download service fetches the firmware from the stand-in server
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil("the download", 20, () -> shadowOf(downloads).getRequestCount() > 0);
        // the screen while the update runs: drawn when half the rows are written
        bootloader.setRowListener(rows -> {
            if (rows == 5) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    draw(activity);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        StandInDownloads.runPending(activity);
        String done = activity.getString(R.string.BTN_09);
        waitUntil("the update complete", 60, () -> done.equals(button.getText().toString()));
        save(activity);
        button.performClick();
        idle();
    }

    /** The list's row showing this text, scrolled to as a user would; null if there is none. */
    private static View rowWith(RecyclerView list, String text) {
        for (int page = 0; page < 20; page++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            if (!list.canScrollVertically(1)) {
                return null;
            }
            list.scrollBy(0, list.getHeight() / 2);
            idle();
        }
        return null;
    }

    /** The row of the screen's list (the fragment on top) showing this text. */
    private static View rowWith(Activity activity, String text) {
        RecyclerView list = find(((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.single_fragment_container).getView(), RecyclerView.class);
        return list == null ? null : rowWith(list, text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app's threads and the main looper (its clock too) run until the condition holds. */
    private static void waitUntil(String what, long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
        }
        idle();
    }

    /** Answers each first-launch stage: yes to analytics, allow location, then done. */
    private void walkFirstLaunch(FirstLaunchActivity activity) throws IOException {
        FirstLaunchBinding binding = DataBindingUtil.getBinding(
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        ShadowActivity.PermissionsRequest answered = null;
        while (!activity.isFinishing()) {
            Button forward = binding.nextButton.getVisibility() == View.VISIBLE ? binding.nextButton : binding.skipButton;
            forward.performClick();
            idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                idle();
            }
            if (!activity.isFinishing()) {
                save(activity);
            }
        }
    }

    /** Draws the activity's window into a PNG named after the screen. */
    private void save(Activity activity) throws IOException {
        idle();
        // The host draws no frames of its own, so an image that arrived since the last screen would
        // start its fade-in (Fresco's, 300 ms) on the screenshot's draw and show nothing: draw a
        // frame first and let the fade run, as a device's frames would have.
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888)));
        idle();
        idle();
        draw(activity);
    }

    private void draw(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        String name = activity.getClass().getSimpleName();
        android.support.v4.app.Fragment top = activity instanceof android.support.v4.app.FragmentActivity
                ? ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.single_fragment_container) : null;
        if (top != null) {
            name += "-" + top.getClass().getSimpleName();
        }
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
