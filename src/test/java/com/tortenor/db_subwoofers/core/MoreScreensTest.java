package com.tortenor.db_subwoofers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.SubCore;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.views.GuidesActivity;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.db_subwoofers.core.views.debug.DebugSettingsFragment;
import com.tortenor.db_subwoofers.core.views.settings.SettingsActivity;
import com.tortenor.db_subwoofers.core.views.settings.SettingsFragment;
import com.tortenor.standin.StandInSubwoofers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** What the home screen leads to: the overflow menu, settings, debug settings and the guides. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    private SubCore app;
    private ActivityController<SubwooferListActivity> controller;

    @Before
    public void setUp() {
        app = AppRig.freshStart();
        StandInSubwoofers.install();
    }

    private Toolbar openList() {
        controller = Robolectric.buildActivity(SubwooferListActivity.class).setup();
        AppRig.idle();
        return (Toolbar) controller.get().findViewById(R.id.toolbar);
    }

    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A custom-tab launch is an ACTION_VIEW intent that carries the customtabs session extra. Only
     * the URL's host is compared.
     */
    private static void assertPrivacyTab(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"));
        Uri uri = intent.getData();
        assertEquals("privacy.vendor.example", uri.getHost());
    }

    /**
     * The debug item has no resource id, so it is looked up by View.NO_ID. With the flag off it
     * must be absent, leaving two menu items.
     */
    @Test
    public void theOverflowMenuOpensThePrivacyPolicyAndSettings() {
        Toolbar toolbar = openList();
        assertNull("no debug item while the debug flag is off", toolbar.getMenu().findItem(View.NO_ID));
        assertEquals(2, toolbar.getMenu().size());
        // performIdentifierAction returns true only when the item handles the click. Each item's
        // effect is then checked through the intent it started.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_privacy_policy, 0));
        assertPrivacyTab(next(controller.get()));
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.settings, 0));
        assertEquals(SettingsActivity.class.getName(), next(controller.get()).getComponent().getClassName());
    }

    /**
     * Collection is switched on first so the toggle starts checked. The first click must store
     * false and turn the fake off, and the second must turn it back on.
     */
    @Test
    public void settingsShowAndStoreTheAnalyticsChoiceAndOpenThePrivacyPolicy() {
        AnalyticsManager.getInstance().setCollectionEnabled(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppRig.idle();
        assertTrue(settings.getFragmentManager().findFragmentById(R.id.single_fragment_container) instanceof SettingsFragment);
        SwitchCompat toggle = settings.findViewById(R.id.analyticsOptionToggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        AppRig.idle();
        assertFalse(SharedPreferencesHelper.getInstance().getBoolean("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS", true));
        assertFalse(AppRig.analytics().collectionEnabled);
        toggle.performClick();
        assertTrue(AppRig.analytics().collectionEnabled);

        ArrayList<View> link = new ArrayList<>();
        // The privacy link is found by its LNC_004_04 text, and the first matching view is
        // clicked.
        settings.getWindow().getDecorView().findViewsWithText(link, app.getString(R.string.LNC_004_04), View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        assertPrivacyTab(next(settings));
        settings.findViewById(R.id.toolbar_back_icon).performClick();
        assertTrue(settings.isFinishing());
    }

    /**
     * While the flag is off, the debug extra alone still opens the normal settings fragment. Only
     * after setDebug(true) does the menu gain a third item, whose intent carries the extra and
     * opens DebugSettingsFragment.
     */
    @Test
    public void debugSettingsOpenOnlyWhileTheDebugFlagIsOn() {
        Intent debug = new Intent(app, SettingsActivity.class).putExtra("com.tortenor.sub.DEBUG_SETTINGS", true);
        SettingsActivity normal = Robolectric.buildActivity(SettingsActivity.class, debug).setup().get();
        assertTrue(normal.getFragmentManager().findFragmentById(R.id.single_fragment_container) instanceof SettingsFragment);

        SharedPreferencesHelper.getInstance().setDebug(true);
        Toolbar toolbar = openList();
        assertEquals(3, toolbar.getMenu().size());
        // The debug item is reached by index 2 because it has no id to look it up by.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(2).getItemId(), 0);
        Intent started = next(controller.get());
        assertTrue(started.getBooleanExtra("com.tortenor.sub.DEBUG_SETTINGS", false));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        AppRig.idle();
        DebugSettingsFragment fragment = (DebugSettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.single_fragment_container);
        // defaults are seeded for the room-EQ keys
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertNotNull(prefs.getString("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_TOL", null));
        assertNotNull(prefs.getString("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_CAL", null));
        assertNotNull(prefs.getString("com.tortenor.sub.PREFERENCE_KEY_STARTING_GAIN", null));
        // The change listener is called by hand. It must accept turning room-EQ debugging on and
        // must request WRITE_EXTERNAL_STORAGE with request code 90.
        CheckBoxPreference roomEqDebugging = (CheckBoxPreference) fragment.findPreference("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_DEBUGGING");
        assertTrue(roomEqDebugging.getOnPreferenceChangeListener().onPreferenceChange(roomEqDebugging, true));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(90, shadowOf(settings).getLastRequestedPermission().requestCode);
    }

    @Test
    public void theGuidesCellLeadsToTheGuidesInMetadataOrderAndTheirMarkup() {
        openList();
        // The list is laid out by hand, as in HomeScreenTest.layout, so that position 0, the
        // guides cell, has a view to click.
        RecyclerView list = controller.get().findViewById(R.id.subwoofer_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = next(controller.get());
        assertEquals(GuidesActivity.class.getName(), intent.getComponent().getClassName());

        GuidesActivity guides = Robolectric.buildActivity(GuidesActivity.class, intent).setup().get();
        AppRig.idle();
        RecyclerView guideList = guides.findViewById(R.id.guides_list);
        guideList.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        guideList.layout(0, 0, 360, 2000);
        // Two guides must appear in metadata order: Placement with its subtitle and a drawable
        // icon, then Room EQ.
        assertEquals(2, guideList.getAdapter().getItemCount());
        View first = guideList.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(findText(first, "Placement"));
        assertNotNull(findText(first, "Where to put your subwoofer"));
        assertNotNull(((ImageView) first.findViewById(R.id.guide_icon)).getDrawable());
        assertNotNull(findText(guideList.findViewHolderForAdapterPosition(1).itemView, "Room EQ"));
        assertTrue(AppRig.analytics().screens.contains("guide_list"));

        first.performClick();
        AppRig.idle();
        LinearLayout body = guides.findViewById(R.id.guide_detail_content);
        // heading and text, the inline image, the rest (with the room-EQ part: its metadata is loaded)
        assertEquals(3, body.getChildCount());
        assertTrue(body.getChildAt(1) instanceof ImageView);
        TextView opening = (TextView) body.getChildAt(0);
        assertTrue(opening.getText().toString().trim().startsWith("Where to start"));
        assertFalse(opening.getText().toString().contains("#"));
        Spanned spanned = (Spanned) opening.getText();
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        // No '#' may remain in the opening text, and its last StyleSpan must be bold. A later span
        // that is not bold would therefore fail the test.
        assertEquals(Typeface.BOLD, bold[bold.length - 1].getStyle());
        assertTrue(((TextView) body.getChildAt(2)).getText().toString().contains("Room EQ"));
        assertTrue(AppRig.analytics().screens.contains("guide"));
    }

    /**
     * The guides activity starts here without an intent. After recreate, the guide that was open
     * must be rebuilt with its three body children.
     */
    @Test
    public void anOpenGuideSurvivesTheScreenTurningEvenWhenTheGuidesAreMissing() {
        ActivityController<GuidesActivity> guides = Robolectric.buildActivity(GuidesActivity.class).setup();
        AppRig.idle();
        RecyclerView guideList = guides.get().findViewById(R.id.guides_list);
        guideList.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        guideList.layout(0, 0, 360, 2000);
        guideList.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRig.idle();
        guides.recreate(); // the screen turns
        AppRig.idle();
        assertEquals(3, ((LinearLayout) guides.get().findViewById(R.id.guide_detail_content)).getChildCount());

        // the guides are gone (their load failed) when the screen turns again: the guide shows empty
        GuideMetadata.getInstance(app).setGuides(null);
        guides.recreate();
        AppRig.idle();
        assertEquals(0, ((LinearLayout) guides.get().findViewById(R.id.guide_detail_content)).getChildCount());
        guides.get().onBackPressed();
        AppRig.idle();
        assertEquals(0, ((RecyclerView) guides.get().findViewById(R.id.guides_list)).getAdapter().getItemCount());
    }

    /**
     * Returns the first view whose text contains the string, or null. FIND_VIEWS_WITH_TEXT matches
     * case-insensitively on containment, not on equality.
     */
    private static View findText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
