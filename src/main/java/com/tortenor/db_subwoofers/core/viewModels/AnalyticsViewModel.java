/*
 * Exposes the analytics opt-in. Reading comes from a stored boolean preference that defaults to
 * false, while writing goes to the analytics manager's collection switch; nothing here writes that
 * preference itself.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

/**
 * View model for the analytics opt-in setting.
 */
public class AnalyticsViewModel extends ObservableViewModel {

    private final SharedPreferencesHelper preferences;
    private final AnalyticsManager eventDispatcher;

    public AnalyticsViewModel(final String prefix,
            SharedPreferencesHelper preferences,
            AnalyticsManager eventDispatcher) {
        super(prefix);
        this.preferences = preferences;
        this.eventDispatcher = eventDispatcher;
    }

    public void setAnalyticsEnabled(boolean enabled) {
        eventDispatcher.setCollectionEnabled(enabled);
    }

    public boolean isAnalyticsEnabled() {
        // Returns false until something elsewhere stores true under this key.
        return preferences
                .getBoolean("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS", false);

    }
}
