/*
 * Builds a FirstLaunchViewModel from the singleton analytics manager, preferences helper and
 * first-launch helper, whatever class the provider asks for, and casts it unchecked to T.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.utils.FirstLaunchHelper;

public class FirstLaunchViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new FirstLaunchViewModel(AnalyticsManager.getInstance(), SharedPreferencesHelper.getInstance(), FirstLaunchHelper.getInstance());
    }
}
