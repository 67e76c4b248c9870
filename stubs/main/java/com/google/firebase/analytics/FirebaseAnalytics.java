package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not served by
 * the registry. It has the members the app calls and keeps what it is given in memory: logged
 * events, the screens set, the collection flag and the session timeout. Nothing leaves the process.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Event names with their parameters, in the order logged. */
    public final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** Screen names in the order set. */
    public final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    public volatile boolean collectionEnabled = true;
    public volatile long sessionTimeoutMillis = 1800000L;

    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        sessionTimeoutMillis = milliseconds;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    public void logEvent(String name, Bundle params) {
        // like Firebase: nothing is recorded while collection is off
        if (collectionEnabled) {
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
