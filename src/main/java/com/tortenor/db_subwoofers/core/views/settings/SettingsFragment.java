/*
 * Shows the analytics settings screen: a toggle backed by an analytics view model that reads and
 * writes the stored preference, a toolbar back icon that closes the activity, and underlined text
 * that opens the privacy policy. The view model is built in onCreate, which the fragment lifecycle
 * runs before onCreateView, so the binding receives it.
 */
package com.tortenor.db_subwoofers.core.views.settings;

import android.app.Activity;
import android.app.Fragment;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.ResourceIds;
import com.tortenor.db_subwoofers.core.binding.AnalyticsSettingsBinding;
import com.tortenor.db_subwoofers.core.utils.PrivacyNavigator;
import com.tortenor.db_subwoofers.core.viewModels.AnalyticsViewModel;

import timber.log.Timber;

public class SettingsFragment extends Fragment {

	private AnalyticsViewModel viewModel;

	public static Fragment newInstance() {
		return new SettingsFragment();
	}

	/**
	 * If the fragment is no longer attached, getActivity returns null, and the method logs an
	 * error instead of opening the link.
	 */
	private void openPrivacyPolicy() {
		Activity activity = getActivity();
		if (activity == null) {
			Timber.e("Activity is null while navigating to Privacy Policy url");
			return;
		}
		Uri uri = PrivacyNavigator.getPrivacyUri();
		PrivacyNavigator.openPrivacyPolicy(activity, uri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This resource's text is the view model's title, shown in the toolbar; the stored
		// analytics flag has a fixed key.
		String analyticsPreferenceKey = getString(ResourceIds.StringResources.LNC_004_01);
		SharedPreferencesHelper preferences = SharedPreferencesHelper.init(getActivity());
		AnalyticsManager analytics = AnalyticsManager.getInstance();
		// The preference helper and the shared analytics manager go into the view model, which
		// serves both the toggle's initial state and its later changes.
		viewModel = new AnalyticsViewModel(analyticsPreferenceKey, preferences, analytics);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		AnalyticsSettingsBinding binding = DataBindingUtil.inflate(inflater, ResourceIds.LayoutResources.fragment_settings, container, false);
		binding.setViewModel(viewModel);

		View fragmentView = binding.getRoot();

		AppCompatImageView backButton = fragmentView.findViewById(ResourceIds.IdResources.toolbar_back_icon);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Timber.d("User closing settings from toolbar");
				// Finishing the activity closes the whole settings screen rather than popping a
				// fragment.
				getActivity().finish();
			}
		});

		final boolean isAnalyticsEnabled = viewModel.isAnalyticsEnabled();
		// The initial state is set before the listener is attached, so restoring it does not call
		// setAnalyticsEnabled. Each later user change writes through the view model.
		binding.analyticsOptionToggle.setChecked(isAnalyticsEnabled);
		binding.analyticsOptionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				viewModel.setAnalyticsEnabled(isChecked);
			}
		});

		// Underline privacy text:
		AppCompatTextView paraTwo = binding.subtitleText;
		paraTwo.setPaintFlags(paraTwo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		paraTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPrivacyPolicy();
			}
		});

		return fragmentView;
	}
}
