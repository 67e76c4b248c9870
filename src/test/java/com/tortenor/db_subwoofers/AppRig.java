package com.tortenor.db_subwoofers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.standin.StandInSubwoofers;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric keeps static fields from one test to the next while it builds a new Application for
 * each: this clears the app's process-wide singletons and runs SubCore.onCreate again, so each test
 * starts as a fresh process on the phone would.
 */
public final class AppRig {
    private static final String[] SINGLETONS = {
            "com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper",
            "com.tortenor.db_subwoofers.common.analytics.AnalyticsManager",
            "com.google.firebase.analytics.FirebaseAnalytics",
            "com.tortenor.db_subwoofers.core.utils.FirstLaunchHelper",
            "com.tortenor.db_subwoofers.common.utils.DeviceMetadata",
            "com.tortenor.db_subwoofers.common.utils.GuideMetadata",
            "com.tortenor.db_subwoofers.common.utils.RoomEqMetadata",
            "com.tortenor.db_subwoofers.common.utils.FontManager",
            "com.tortenor.devicelibrary.discovery.DiscoveryHelper",
            "com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository",
    };

    private AppRig() {
    }

    /** A fresh process: the singletons cleared and SubCore.onCreate run on the test's Application. */
    public static SubCore freshStart() {
        for (String name : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        SubCore app = (SubCore) RuntimeEnvironment.getApplication();
        app.onCreate();
        idle();
        return app;
    }

    /** Lets the main looper run what was posted (and the metadata loads finish). */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's Device for a stand-in subwoofer, found by its name (DeviceIdentity.getName). */
    public static Device discovered(StandInSubwoofers.Subwoofer sub) {
        Device found = null;
        for (Device d : DiscoveryHelper.getInstance().getEnvironment().getDevices()) {
            DeviceIdentity identity = d.getImplementation(DeviceIdentity.class);
            if (identity != null && sub.getName().equals(identity.getName())) {
                found = d;
            }
        }
        if (found == null) {
            throw new AssertionError("the stand-in subwoofer was not discovered");
        }
        return found;
    }

    public static FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
    }
}
