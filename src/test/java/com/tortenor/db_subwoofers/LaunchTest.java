/*
 * Checks the app's start under Robolectric, with each test beginning from the SubCore that
 * AppRig.freshStart hands back. The first tests read what SubCore left in shared singletons: the
 * discovery helper, the analytics settings and the font manager. The others build LaunchActivity
 * and drain, through its shadow, the intents it started, in the order it started them. What is
 * written through SharedPreferencesHelper before LaunchActivity is built decides whether the
 * first-launch screen is started above the list.
 */
package com.tortenor.db_subwoofers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.FontManager;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel.FirstLaunchStage;
import com.tortenor.db_subwoofers.core.views.FirstLaunchActivity;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: SubCore, then LaunchActivity routing through FirstLaunchGate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The Application from this test's own start; the font lookup needs it as a Context.
     */
    private SubCore app;

    @Before
    public void setUp() {
        // Runs before every test, so no test reads singletons or preferences as another test left
        // them.
        app = AppRig.freshStart();
    }

    @Test
    public void subCoreSetsUpEverythingTheScreensUse() {
        assertNotNull(DiscoveryHelper.getInstance().getEnvironment());
        assertNotNull(DiscoveryHelper.getInstance().getTransport());
        // 3600000 ms is 60 × 60 × 1000, one hour.
        assertEquals(3600000L, AppRig.analytics().sessionTimeoutMillis);
        Typeface medium = FontManager.getInstance(app).getTypeface("Helvetica-Medium", app);
        assertNotNull(medium);
    }

    @Test
    public void theAnalyticsAnswerOutlivesARestart() {
        // nothing is collected before the user has answered
        assertFalse(AppRig.analytics().collectionEnabled);
        AnalyticsManager.getInstance().setCollectionEnabled(true);
        // The true written just before must be read back after this start, and the false at the
        // next step after the one below, so the answer is checked surviving a restart both ways.
        AppRig.freshStart(); // a new process: the preferences stay
        assertTrue(AppRig.analytics().collectionEnabled);
        AnalyticsManager.getInstance().setCollectionEnabled(false);
        AppRig.freshStart();
        assertFalse(AppRig.analytics().collectionEnabled);
    }

    @Test
    public void firstLaunchShowsTheOptInAboveTheList() {
        // setup() creates, starts and resumes the activity, and both intents are started during
        // that.
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowActivity shadow = shadowOf(launch.get());
        // the host hands the pair over top first
        Intent top = shadow.getNextStartedActivity();
        Intent root = shadow.getNextStartedActivity();
        assertEquals(FirstLaunchActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(SubwooferListActivity.class.getName(), root.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK makes the list the root of a fresh task, while the opt-in, with
        // no flags, sits above it in that task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, root.getFlags());
        assertEquals(0, top.getFlags());
        // Exactly two intents, no more.
        assertNull(shadow.getNextStartedActivity());
        // LaunchActivity only routes, so it finishes itself once both are started.
        assertTrue(launch.get().isFinishing());
    }

    @Test
    public void laterLaunchShowsTheListAlone() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        // Both marks are needed: the last test shows that markFirstLaunch alone still lets the
        // gate show the first-launch screen.
        prefs.markFirstLaunch();
        prefs.put(FirstLaunchStage.ANALYTICS_VIEW.getDisplayedKey(), true, Boolean.class);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowActivity shadow = shadowOf(launch.get());
        assertEquals(SubwooferListActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void anUpdateThatNeverShowedTheAnalyticsChoiceStillAsksForIt() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.markFirstLaunch();
        assertFalse(prefs.isFirstLaunch());
        // Differs from the previous test only in the missing displayed key for the analytics
        // stage, which is enough to keep the gate open although isFirstLaunch is already false.
        assertTrue(new FirstLaunchGate(prefs).shouldShowFirstLaunch());
    }
}
