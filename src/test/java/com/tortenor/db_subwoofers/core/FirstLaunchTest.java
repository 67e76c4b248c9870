/*
 * Drives the first-launch activity through its four stages under Robolectric and checks what each
 * stage shows, what it stores and what it hands to analytics. setUp resets the app through AppRig,
 * builds the activity and takes the data binding of the content view's first child. The helpers
 * read the toolbar count text and the description held in the fragment container. walkTo must
 * start on the welcome stage, right after setUp, and it leaves the activity finishing, so each
 * test calls it exactly once and then inspects the stored preferences and the recorded analytics
 * fake.
 */
package com.tortenor.db_subwoofers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.binding.DescriptionItemBinding;
import com.tortenor.db_subwoofers.core.binding.FirstLaunchBinding;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel.FirstLaunchStage;
import com.tortenor.db_subwoofers.core.views.FirstLaunchActivity;

import android.databinding.DataBindingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The first-launch flow: welcome, analytics choice, location permission, getting started. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private SharedPreferencesHelper prefs;
    private FirstLaunchActivity activity;
    private FirstLaunchBinding binding;

    /**
     * AppRig.freshStart runs before the preferences singleton is fetched and before the activity
     * is built, so both see a reset app. The idle call lets posted work settle before the binding
     * is looked up.
     */
    @Before
    public void setUp() {
        AppRig.freshStart();
        prefs = SharedPreferencesHelper.getInstance();
        ActivityController<FirstLaunchActivity> controller =
                Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        activity = controller.get();
        AppRig.idle();
        // setContentView puts the layout root as the first child of android.R.id.content, so that
        // child carries the binding. If the content view were not a ViewGroup, the lookup would be
        // given null and every helper would fail later.
        binding = DataBindingUtil.getBinding(
                activity.findViewById(android.R.id.content) instanceof android.view.ViewGroup
                        ? ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                        : null);
    }

    private String toolbarText() {
        return binding.toolbar.countText.getText().toString();
    }

    /**
     * Each stage's text sits in the fragment shown in the single fragment container. The
     * description is read through the binding of that fragment's root view, which has to be a
     * DescriptionItemBinding.
     */
    private String description() {
        View fragmentRoot = activity.findViewById(R.id.single_fragment_container);
        DescriptionItemBinding item = DataBindingUtil.getBinding(((android.view.ViewGroup) fragmentRoot).getChildAt(0));
        return item.descriptionView.getText().toString();
    }

    /**
     * performClick still fires on a view that is not visible, so the visibility check is what
     * catches a stage that hides the button. The idle afterwards lets the stage change finish
     * before the next assertion runs.
     */
    private void press(View button) {
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppRig.idle();
    }

    /**
     * The flag picks the answer on the analytics stage. As each stage is left, its displayed-key
     * flag is checked in the preferences, because that flag is where progress is recorded.
     */
    private void walkTo(boolean shareAnalytics) {
        assertEquals(activity.getString(R.string.LNC_001_01), toolbarText());
        assertEquals(activity.getString(R.string.LNC_001_02), description());
        assertEquals(activity.getString(R.string.BTN_10), binding.nextButton.getText().toString());
        press(binding.nextButton);
        assertTrue(prefs.getBoolean(FirstLaunchStage.WELCOME_VIEW.getDisplayedKey(), false));

        // analytics: the choice is between skip (yes) and back (no); next is hidden
        assertEquals(activity.getString(R.string.LNC_004_01), toolbarText());
        assertEquals(activity.getString(R.string.LNC_004_02), description());
        assertEquals(View.INVISIBLE, binding.nextButton.getVisibility());
        press(shareAnalytics ? binding.skipButton : binding.backButton);
        assertTrue(prefs.getBoolean(FirstLaunchStage.ANALYTICS_VIEW.getDisplayedKey(), false));

        // location permission: next asks Android, the answer moves on
        assertEquals(activity.getString(R.string.LNC_002_01), toolbarText());
        press(binding.nextButton);
        // The activity shadow records the permission request instead of showing a dialog. The test
        // grants the permission on the application shadow and then delivers the result itself; 0
        // in the results array is PackageManager.PERMISSION_GRANTED.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(69, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {0});
        AppRig.idle();
        assertTrue(prefs.getBoolean(FirstLaunchStage.PERMISSIONS_VIEW.getDisplayedKey(), false));

        // getting started: the last stage finishes the flow
        assertEquals(activity.getString(R.string.LNC_003_01), description());
        assertEquals(activity.getString(R.string.BTN_04), binding.nextButton.getText().toString());
        // isFirstLaunch stays true through every earlier stage. It turns false only once the last
        // stage's button finishes the activity.
        assertTrue(prefs.isFirstLaunch());
        press(binding.nextButton);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.isFirstLaunch());
    }

    /**
     * Sharing leaves both the stored choice and the fake's collection flag on. The permission
     * stage must report a location_permission event with component "oob" and granted true; if
     * there are several, the loop keeps the last one.
     */
    @Test
    public void sharingAnalyticsIsStoredAndHandedToAnalytics() {
        walkTo(true);
        FirebaseAnalytics analytics = AppRig.analytics();
        assertTrue(prefs.getBoolean("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS", false));
        assertTrue(analytics.collectionEnabled);
        FirebaseAnalytics.Event permission = null;
        for (FirebaseAnalytics.Event event : analytics.events) {
            if ("location_permission".equals(event.name)) {
                permission = event;
            }
        }
        assertNotNull(permission);
        assertEquals("oob", permission.params.getString("component"));
        assertTrue(permission.params.getBoolean("granted"));
        assertTrue(analytics.screens.contains("permissions"));
        assertTrue(analytics.screens.contains("ready_to_go"));
    }

    /**
     * Declining turns collection off before the permission stage, so the fake records no event at
     * all, not even the location grant.
     */
    @Test
    public void decliningAnalyticsIsStoredAndStopsCollection() {
        walkTo(false);
        FirebaseAnalytics analytics = AppRig.analytics();
        assertFalse(prefs.getBoolean("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS", true));
        assertFalse(analytics.collectionEnabled);
        assertTrue(analytics.events.isEmpty());
    }
}
