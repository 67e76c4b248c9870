/*
 * Decides which first-launch stages still need showing, using stored flags, the OS permission
 * model and the live coarse location permission. init creates the shared instance and getInstance
 * fetches it, throwing until init has run. getStages passes the instance's stored preferences and
 * flag into the static buildStages along with a fresh permission check, so its result can change
 * between calls.
 */
package com.tortenor.db_subwoofers.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;

import java.util.ArrayList;
import timber.log.Timber;

/**
 * Utility to find state of first launch.
 */
public class FirstLaunchHelper {

    /**
     * Set once by init; later init calls keep the first instance and ignore their arguments.
     */
    private static FirstLaunchHelper instance;
    private final Context context;
    /**
     * When true, buildStages always drops the permissions stage.
     */
    private final boolean preRuntimePermissions;
    private final SharedPreferencesHelper preferences;


    private FirstLaunchHelper(final Context context,
            final SharedPreferencesHelper preferences,
            final boolean preRuntimePermissions) {
        this.context = context;
        this.preRuntimePermissions = preRuntimePermissions;
        this.preferences = preferences;
    }

    public static FirstLaunchHelper getInstance() {
        if (instance == null) {
            throw new RuntimeException("FirstLaunchHelper had not been initialised. Call init passing in context");
        }

        return instance;
    }

    public static FirstLaunchHelper init(final Context context,
            final SharedPreferencesHelper preferences, final boolean preRuntimePermissions) {
        synchronized (SharedPreferencesHelper.class) {
            if (instance == null) {
                instance = new FirstLaunchHelper(context, preferences, preRuntimePermissions);
            }
        }

        return instance;
    }

    /**
     * Helper method to build the array of stages.
     */
    public static FirstLaunchViewModel.FirstLaunchStage[] buildStages(
            final SharedPreferencesHelper preferences, final boolean preRuntimePermissions,
            final boolean hasLocationPermission) {

        Timber.i(
                "FirstLaunch list starting build  { isFirstLaunch: %b, preRuntimePermissions: %s , hasLocation: %b }",
                preferences.isFirstLaunch(), preRuntimePermissions, hasLocationPermission);

        // Create the required view list dependent on the current launch state and os
        // build a list of required stages.
        final ArrayList<FirstLaunchViewModel.FirstLaunchStage> requiredStages = new ArrayList<>();

        // Walks the stages in enum declaration order, so the result keeps that order. The
        // permissions stage is dropped when permissions predate runtime or location is already
        // granted, and any stage whose displayed flag is set is dropped. Example: with location
        // granted and only WELCOME_VIEW marked displayed, the result is [ANALYTICS_VIEW,
        // GETTING_STARTED_VIEW]; with all flags set it is an empty array.
        for (final FirstLaunchViewModel.FirstLaunchStage stage : FirstLaunchViewModel.FirstLaunchStage.values()) {
            Timber.i("FirstLaunch checking {stage: %s, displayed: %b }", stage, preferences.getBoolean(stage.getDisplayedKey(), false));
            if ((FirstLaunchViewModel.FirstLaunchStage.PERMISSIONS_VIEW.equals(stage) && (preRuntimePermissions || hasLocationPermission))
                    || preferences.getBoolean(stage.getDisplayedKey(), false)) {
                continue;
            }

            requiredStages.add(stage);
        }

        return requiredStages.toArray(new FirstLaunchViewModel.FirstLaunchStage[0]);
    }

    /**
     * Queried on every call rather than cached, so a grant made during the flow is seen by the
     * next getStages call or title lookup.
     */
    public boolean hasLocationPermission() {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public FirstLaunchViewModel.FirstLaunchStage[] getStages() {
        return buildStages(preferences, preRuntimePermissions, hasLocationPermission());
    }
}
