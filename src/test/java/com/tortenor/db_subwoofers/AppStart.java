package com.tortenor.db_subwoofers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start: runs the app under Robolectric from LaunchActivity (the manifest's Application, SubCore,
 * has already run, as on a phone), follows the activities each screen starts and saves a PNG of each
 * screen under target/screens. Only the host's part: the app's own code does the rest.
 * Run: mvn -o test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    private int shot;

    @Test
    public void start() throws Exception {
        // the phone: Bluetooth and location services on
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launcher starts the list and, on a first launch, the first-launch screens above it:
        // the top one is seen first, the list when it finishes.
        for (Intent intent = shadowOf(launch).getNextStartedActivity(); intent != null;
                intent = shadowOf(launch).getNextStartedActivity()) {
            open(intent);
        }
    }

    /** Opens a started activity, saves its screen, uses it as a user would and opens what it starts. */
    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            // outside the app (a browser tab, Android's permission dialog): not the host's to show
            System.out.println("leaves the app: " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        save(activity);
        if (activity instanceof FirstLaunchActivity) {
            walkFirstLaunch((FirstLaunchActivity) activity);
        } else if (activity instanceof SubwooferListActivity) {
            // ---- stand-in subwoofers in range (the device library's part) ----
            java.util.List<com.tortenor.standin.StandInSubwoofers.Subwoofer> inRange =
                    com.tortenor.standin.StandInSubwoofers.install();
            // the first one reports an amplifier fault, so its row has an error button
            inRange.get(0).setErrorMask(1);
            // ------------------------------------------------------------------
            idle();
            save(activity);
            // the guides cell, a row's error button, the overflow menu's settings
            RecyclerView list = activity.findViewById(R.id.subwoofer_list);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            followFrom(activity);
            for (int i = 1; i < list.getChildCount(); i++) {
                View error = list.getChildAt(i).findViewById(R.id.button_error);
                if (error != null && error.getVisibility() == View.VISIBLE) {
                    error.performClick();
                    idle();
                    followFrom(activity);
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
            ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.settings, 0);
        } else if (activity instanceof GuidesActivity) {
            RecyclerView guides = activity.findViewById(R.id.guides_list);
            guides.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            save(activity);
        }
        followFrom(activity);
    }

    private void followFrom(Activity activity) throws Exception {
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            open(next);
        }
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
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
