/*
 * Wraps the app's default SharedPreferences in a process-wide singleton that must be created with
 * init before getInstance is used. Typed get and put choose Boolean, String or string-set storage
 * from a Class token, while getInt and getDouble read numbers kept as strings and fall back to a
 * default string when parsing fails. The constructor captures the installed version name so that
 * markFirstLaunch can store it under the same key that isFirstLaunch later compares with the
 * sentinel "0.0.0".
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

/**
 * @class SharedPreferencesHelper
 *
 * Singleton that provides access to the application's Shared Preferences (SPs).
 * This allows for controlled access to the SP object and also centralises the storage of key values.
 */
public final class SharedPreferencesHelper {

    private final SharedPreferences prefs;
    private static SharedPreferencesHelper instance;

    /* Create a private constructor that takes the context upon construction */
    private SharedPreferencesHelper(Context context) {
        // If the package lookup fails, versionName becomes "-1", which markFirstLaunch then
        // stores; since it differs from "0.0.0", isFirstLaunch still reports false after marking.
        String versionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e("Could not get version string to set first launch - %s", e.getMessage());
            versionName = "-1";
        }
        this.versionName = versionName;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("SharedPreferencesHelper had not been initialised, call init");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance, and later calls return it whatever context they
     * pass; the application context is used so the singleton does not hold an Activity.
     */
    public static SharedPreferencesHelper init(Context context) {
        synchronized (SharedPreferencesHelper.class) {
            if (instance == null) {
                instance = new SharedPreferencesHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Parses the stored string, or defaultValue when the key is absent; a stored "abc" with
     * default "5" logs and returns 5, and a non-numeric default makes the fallback parse throw
     * NumberFormatException.
     */
    public int getInt(String key, String defaultValue) {
        String value = prefs.getString(key, defaultValue);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            Timber.e("Error parsing %s, using default value of %s", key, defaultValue);
            return Integer.parseInt(defaultValue);
        }
    }

    /**
     * Absent keys give false for Boolean and null for String and Set; any other class token
     * returns null without reading.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> classType) {
        if (classType == Boolean.class) {
            return classType.cast(prefs.getBoolean(key, false));
        } else if (classType == String.class) {
            return classType.cast(prefs.getString(key, null));
        } else if (classType == Set.class) {
            return classType.cast(prefs.getStringSet(key, null));
        }
        return null;
    }

    /**
     * For Set, value is one String added to the stored set, so adding a duplicate leaves it
     * unchanged.
     */
    public <T,E> void put(String key, E value, Class<T> classType) {
        SharedPreferences.Editor editor;
        if (classType == Boolean.class) {
            editor = prefs.edit().putBoolean(key, (Boolean)value);
        } else if (classType == String.class) {
            editor = prefs.edit().putString(key, (String)value);
        } else if (classType == Set.class) {
            // A new HashSet is built because the set returned by getStringSet must not be modified
            // in place.
            Set<String> existingValues = prefs.getStringSet(key, null);
            if (existingValues == null) {
                existingValues = new HashSet<>();
            } else {
                existingValues = new HashSet<>(existingValues);
            }
            existingValues.add((String)value);
            editor = prefs.edit().putStringSet(key, existingValues);
        } else{
            Timber.e("Invalid class type used - %s", classType.toString());
            return;
        }
        // apply writes to disk asynchronously, but the in-memory preferences change at once.
        editor.apply();
    }

    /**
     * The debug flag lives only in this instance and is not persisted.
     */
    public void setDebug(boolean test) {
        debug = test;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Returns null when the chosen string is null or empty; a stored "" gives null even if
     * defaultValue is "1.0", and a stored "x" with default "2.5" gives 2.5.
     */
    public Double getDouble(String key, String defaultValue) {
        String value = prefs.getString(key, defaultValue);
        if (value != null && !value.isEmpty()) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                Timber.e("Error parsing %s, using default value of %s", key, defaultValue);
                return Double.parseDouble(defaultValue);
            }
        }
        return null;
    }

    public void markFirstLaunch() {
        String key = "com.tortenor.sub.PREFERENCE_KEY_FIRST_LAUNCH";
        prefs.edit().putString(key, versionName).apply();
    }

    // First launch returns true if the full version string has not been stored in shared prefs
    public boolean isFirstLaunch() {
        // The default matches the sentinel, so a missing key counts as a first launch.
        String storedVersion = prefs.getString("com.tortenor.sub.PREFERENCE_KEY_FIRST_LAUNCH", "0.0.0");
        return storedVersion.contentEquals("0.0.0");
    }

    public boolean getDebug() {
        return debug;
    }

    private boolean debug;
    private String versionName;
}
