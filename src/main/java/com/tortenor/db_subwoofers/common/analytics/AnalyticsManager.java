/*
 * Process-wide wrapper around FirebaseAnalytics that turns AnalyticsEvent objects into Firebase
 * events and tracks the current screen. init must run before getInstance, which throws otherwise,
 * and SubCore does this at application start. An enabled flag, starting true, gates logEvent.
 * setCollectionEnabled keeps that flag, the stored allow-analytics preference and Firebase's own
 * collection switch in step. Screen changes are posted to the main thread rather than reported on
 * the caller's thread.
 */
package com.tortenor.db_subwoofers.common.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class AnalyticsManager {

    /**
     * Each constant's string is the screen name passed to FirebaseAnalytics.setCurrentScreen.
     */
    public enum ScreenName {
        CUSTOM_EQ("custom_eq"),
        ERROR("error"),
        FIRMWARE_COMPLETE("firmware_complete"),
        FIRMWARE_PROXIMITY("firmware_proximity"),
		FIRMWARE_RELEASE_NOTES("firmware_release_notes"),
        FIRMWARE_UPDATE("firmware_update"),
        GUIDE("guide"),
        GUIDE_LIST("guide_list"),
        INPUTS("inputs"),
        IN_USE_WITH("in_use_with"),
        PERMISSIONS("permissions"),
        READY_TO_GO("ready_to_go"),
		ROOM_EQ_INTRODUCTION("room_eq_introduction"),
		ROOM_EQ_PERMISSION("room_eq_permission"),
		ROOM_EQ_SAMPLE_COLLECTION("room_eq_sample_collection"),
		ROOM_EQ_SITUATION_SELECTION("room_eq_situation_selection"),
		ROOM_EQ_TUNING_CHANGES("room_eq_tuning_changes"),
		ROOM_EQ_TUNING_COMPLETE("room_eq_tuning_complete"),
		STEREO_SETTINGS("stereo_settings"),
        SUBWOOFER_INFO("subwoofer_info"),
        SUBWOOFER_LIST("subwoofer_list"),
		SUBWOOFER_SETTINGS("subwoofer_settings");

        private final String value;

        ScreenName(String value){
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * One hour, which is 3,600,000 ms. The constructor passes it to analytics.setSessionTimeoutDuration.
     */
    private final static long sessionTimeoutMillis = TimeUnit.HOURS.toMillis(1);
    /**
     * Set once by init and never cleared afterwards.
     */
    private static AnalyticsManager instance;

    /**
     * Last screen reported. It is written only when the posted runnable runs on the main thread,
     * so it stays null until the first report completes.
     */
    private ScreenName currentScreen;
    private final FirebaseAnalytics analytics;
    /**
     * Gates logEvent only; setCurrentScreen still reports screens while this is false.
     */
    private boolean enabled;
	private SharedPreferencesHelper preferences;

    private AnalyticsManager(@NonNull final FirebaseAnalytics firebaseAnalytics, SharedPreferencesHelper preferences) {
        analytics = firebaseAnalytics;
        // Starts true; SubCore turns it off straight after init when the stored preference is not
        // true.
        enabled = true;
        analytics.setSessionTimeoutDuration(sessionTimeoutMillis);
        this.preferences = preferences;
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("AnalyticsManager had not been initialised. Call init passing in context");
        }

        return instance;
    }

    /**
     * Synchronized on the class so concurrent first calls create a single instance. Once an
     * instance exists, later calls return it and ignore the arguments passed.
     */
    public static AnalyticsManager init(final FirebaseAnalytics firebaseAnalytics, SharedPreferencesHelper preferences) {
        synchronized (AnalyticsManager.class) {
            if (instance == null) {
                instance = new AnalyticsManager(firebaseAnalytics, preferences);
            }
        }

        return instance;
    }

    public void setCurrentScreen(final Activity activity, final ScreenName screen) {
        if (activity == null) {
            AppLogger.error("Attempted to setCurrentScreen with a null activity");
            return;
        }
        // Reference comparison is enough for enum constants. The report is skipped when the last
        // reported screen is the same constant.
        if (currentScreen == screen) {
            // already on this screen so dont call analytics
            return;
        }
        // Report the screen change on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                analytics.setCurrentScreen(activity, screen.getValue(), null);
                currentScreen = screen;
            }
        });

    }

    /**
     * Builds a bundle with the component under "component" and one entry per parameter, then logs
     * it under the action's name. No ParameterName value is "component", so parameters never
     * overwrite that entry. For example, an event with RETRY_COUNT = 3 and GRANTED = true gives a
     * bundle of component, retry_count as int 3 and granted as boolean true.
     */
    public void logEvent(final AnalyticsEvent event) {
        if (!enabled) {
            return;
        }

        final Bundle bundle = new Bundle();

        bundle.putString("component", event.getComponentName());

        for (EventParameter parameter : event.getParameters()) {
            Object value = parameter.getValue();

            if (value != null) {
                if (value instanceof String) {
                    bundle.putString(parameter.getName(), (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(parameter.getName(), (int) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(parameter.getName(), (boolean) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(parameter.getName(), (double) value);
				} else if (value instanceof Float) {
					bundle.putFloat(parameter.getName(), (float) value);
                } else if (value instanceof Date) {
                    // Dates are sent as text in a fixed pattern with Locale.ROOT, so digits and
                    // separators do not depend on the device locale.
                    String objectString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ROOT)
                            .format(value);
                    bundle.putString(parameter.getName(), objectString);
                } else {
                    // Any other type, such as Long, is dropped with a warning, and the event is
                    // still logged without it.
                    AppLogger.warn("Skipping value for event, invalid data type { value: %s }", parameter.getName());
                }
            } else {
                AppLogger.warn("Skipping value for event, data is null { valueTitle: %s }", parameter.getName());
            }
        }

        analytics.logEvent(event.getActionName(), bundle);
    }

    public void setCollectionEnabled(final boolean enabled) {
        AppLogger.info("Setting analytics collection enabled state to %b", enabled);
		// Persists the choice under the same preference key that SubCore reads at start-up, so it
		// survives restarts.
		preferences.put("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS",enabled, Boolean.class);
        this.enabled = enabled;
        analytics.setAnalyticsCollectionEnabled(enabled);
    }
}
