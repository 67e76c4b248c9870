package com.tortenor.db_subwoofers.roomeq.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.R;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.device.feature.callback.FeatureCallback;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.standin.StandInRoom;
import com.tortenor.standin.StandInSubwoofers;
import com.tortenor.standin.StandInSubwoofers.Subwoofer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The room-EQ wizard as the app joins it: the Application (SubCore) has set up the device library,
 * a stand-in subwoofer in a stand-in room (a mode at 62 Hz) is found by the app's own device
 * manager, and RoomEQActivity is started with that device's identifier parcel, as the audio-tuning
 * screen's room-EQ row starts it.
 */
final class RoomEqRig {
    final Application app = RuntimeEnvironment.getApplication();
    final Subwoofer sub;
    final StandInRoom room;
    final Device device;
    ActivityController<RoomEQActivity> controller;
    RoomEQActivity activity;

    RoomEqRig(double sensitivity) {
        AppRig.freshStart();
        // the user has allowed analytics (the settings screen's switch)
        AnalyticsManager.getInstance().setCollectionEnabled(true);
        sub = StandInSubwoofers.install().get(0);
        room = StandInRoom.install(sub, 62, 9, sensitivity);
        DiscoveryHelper.getInstance().getEnvironment().start();
        settle();
        device = AppRig.discovered(sub);
        // the audio-tuning screen the wizard is opened from has the subwoofer connected and its
        // room-EQ feature ready
        final boolean[] ready = new boolean[1];
        device.getImplementation(ToggleControl.class).registerTypeListener(ToggleControl.class,
                new FeatureCallback<ToggleControl, Class<ToggleControl>>() {
                    @Override
                    public void onComplete(ToggleControl control, Class<ToggleControl> type) {
                        ready[0] = true;
                    }
                });
        await("the subwoofer connected", 10, () -> ready[0]);
    }

    RoomEqRig grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
        return this;
    }

    RoomEqRig open() {
        Intent intent = new Intent(app, RoomEQActivity.class);
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(device.getIdentifier()));
        controller = Robolectric.buildActivity(RoomEQActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return this;
    }

    static RoomEqRig withMicrophone(double sensitivity) {
        return new RoomEqRig(sensitivity).grant(Manifest.permission.RECORD_AUDIO);
    }

    /** Runs the main looper (GATT answers, posted results, rebinds) for a moment. */
    static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the app's threads (recorder, timer, engine) and the main looper run until the condition holds. */
    static void await(String what, long seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        settle();
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
    }

    Button button() {
        return activity.findViewById(R.id.roomeq_progress_button);
    }

    String label() {
        return button().getText().toString();
    }

    String string(int id, Object... args) {
        return app.getString(id, args);
    }

    void press() {
        assertTrue("the button is enabled", button().isEnabled());
        button().performClick();
        settle();
    }

    /** The newest dialog on screen, or null. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The gains the app has written to the subwoofer, decoded from 8.24 fixed point. */
    List<Float> gains() {
        List<Float> result = new ArrayList<>();
        for (byte[] value : sub.writesTo(com.tortenor.devicelibrary.advertising.GattUuids.characteristicRoomEqGain)) {
            result.add(java.nio.ByteBuffer.wrap(value).getInt() / (float) (1 << 24));
        }
        return result;
    }

    /** The analytics events of this name the app has sent, newest last. */
    List<FirebaseAnalytics.Event> events(String name) {
        List<FirebaseAnalytics.Event> result = new ArrayList<>();
        synchronized (FirebaseAnalytics.getInstance(app).events) {
            for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).events) {
                if (event.name.equals(name)) {
                    result.add(event);
                }
            }
        }
        return result;
    }
}
