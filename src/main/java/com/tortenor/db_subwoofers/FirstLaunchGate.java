package com.tortenor.db_subwoofers;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;

/**
 * Small class with a single function for working out whether we should show the first launch flow, or just go like normal
 */
class FirstLaunchGate {
    private final SharedPreferencesHelper preferences;

    FirstLaunchGate(SharedPreferencesHelper preferences) {
        this.preferences = preferences;
    }

    /**
     * True on first launch, or whenever the analytics view has not been marked as displayed. A
     * missing key counts as not seen, so the opt-in keeps showing until it is recorded.
     */
    boolean shouldShowFirstLaunch() {
        boolean firstLaunch = preferences.isFirstLaunch();

        boolean didSeeAnalytics = preferences.getBoolean(
                FirstLaunchViewModel.FirstLaunchStage.ANALYTICS_VIEW.getDisplayedKey(),
                false);

        return (firstLaunch || !didSeeAnalytics);
    }
}
