/*
 * Hosts the settings screen in a single fragment container and picks regular or debug settings
 * when it is created.
 */
package com.tortenor.db_subwoofers.core.views.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.ResourceIds;
import com.tortenor.db_subwoofers.core.views.debug.DebugSettingsFragment;

public class SettingsActivity extends AppCompatActivity {

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
		// The settings slide up from the bottom while the no-transition animation holds the
		// calling activity still.
		activity.overridePendingTransition(ResourceIds.AnimResources.slide_in_from_bottom, ResourceIds.AnimResources.activity_no_transition);
	}

	/**
	 * Debug settings appear only when the stored debug flag is on and the intent's debug-settings
	 * extra is true. A missing extra counts as false, and every other case falls back to the
	 * regular settings.
	 */
	private Fragment pickFragment(Intent intent) {
		boolean isDebugMode = SharedPreferencesHelper.init(this).getDebug();
		if (isDebugMode) {
			boolean debugSettings = intent.getBooleanExtra("com.tortenor.sub.DEBUG_SETTINGS", false);
			if (debugSettings) {
				return DebugSettingsFragment.newInstance();
			}
		}
		return SettingsFragment.newInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutResources.activity_single_fragment);
		Fragment fragment = pickFragment(getIntent());
		// This runs on every onCreate, including recreation, so a freshly picked fragment replaces
		// whatever was in the container.
		getFragmentManager().beginTransaction()
				.replace(ResourceIds.IdResources.single_fragment_container, fragment)
				.commit();
	}
}
