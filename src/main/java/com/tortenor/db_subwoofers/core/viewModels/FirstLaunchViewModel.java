/*
 * Drives the first-launch pager over the stage list the helper computes once at construction, with
 * currentStageIndex as the only moving state. The property getters read resource ids from the
 * stage at that index. moveForward records the current stage as displayed in preferences before
 * advancing, which lets the helper skip that stage on a later launch. Each move notifies the same
 * four binding ids so the bound views refresh.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.app.Activity;
import android.view.View;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager.ScreenName;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.devices.ObservableIndex;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.viewModels.BaseArchViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.core.ResourceIds.DrawableResources;
import com.tortenor.db_subwoofers.core.ResourceIds.StringResources;
import com.tortenor.db_subwoofers.core.utils.FirstLaunchHelper;

import java.util.Arrays;
import java.util.List;
import timber.log.Timber;

/**
 * View model for first launch of the app.
 */
public class FirstLaunchViewModel extends BaseArchViewModel implements ObservableIndex {

    /**
     * Fixed for the life of the view model; it must hold at least one stage, since every getter
     * indexes it directly.
     */
    private final FirstLaunchStage[] stages;
    private final AnalyticsManager analyticsManager;
    private final FirstLaunchHelper helper;
    private final SharedPreferencesHelper preferences;
    /**
     * Starts at 0 and stays within 0 to stages.length - 1 as long as moveForward is not called on
     * the last stage.
     */
    private int currentStageIndex;

    public FirstLaunchViewModel(final AnalyticsManager analyticsManager,
            final SharedPreferencesHelper preferences,
            final FirstLaunchHelper helper) {

        this.analyticsManager = analyticsManager;
        this.preferences = preferences;
        this.helper = helper;
        stages = helper.getStages();

        Timber.d("FirstLaunch Stages required: %s", Arrays.toString(new List[] {Arrays.asList(stages)}));

    }

    private void markCurrentStageDisplayed() {
        // Stores true under the stage's key, for example WELCOME_VIEW_DISPLAYED, which buildStages
        // checks to leave the stage out next time.
        preferences.put(stages[currentStageIndex].getDisplayedKey(), true, Boolean.class);
    }

    @Override
    public int getSummaryResId() {
        return stages[currentStageIndex].summaryRes;
    }

    public void navigateForStage(final Activity context) {

        // Only the getting-started and permissions stages report a screen name; the welcome and
        // analytics stages fall through to default.
        switch (stages[currentStageIndex]) {
            case GETTING_STARTED_VIEW:
                analyticsManager.setCurrentScreen(context, ScreenName.READY_TO_GO);
                break;
            case PERMISSIONS_VIEW:
                analyticsManager.setCurrentScreen(context, ScreenName.PERMISSIONS);
                break;
            default:
                break;
        }
    }

    /**
     * Update analytics statuses
     */
    public void setAnalyticsEnabled(boolean enabled) {
        analyticsManager.setCollectionEnabled(enabled);
    }

    /**
     * Get an icon resource for the current stage.
     */
    public int getIconRes() {
        return stages[currentStageIndex].iconRes;
    }

    /**
     * Log the location permission status to analytics.
     */
    public void setLocationPermissionGranted(final boolean granted) {
        analyticsManager.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.OOB,
                AnalyticsEvent.EventAction.LOCATION_PERMISSION,
                new EventParameter<>(EventParameter.ParameterName.GRANTED, granted)));
    }

    public int getImageDescriptionRes() {
        return stages[currentStageIndex].imageDescriptionRes;
    }

    public int getTitleRes() {
        // If final screen and no location permission, show the alternative title.
        if (stages[currentStageIndex].equals(FirstLaunchStage.GETTING_STARTED_VIEW)
                && !helper.hasLocationPermission()) {
            return StringResources.LNC_003_02;
        }
        return stages[currentStageIndex].titleRes;
    }

    public int getImageVisibility() {
        return View.VISIBLE;
    }

    public int getButtonRes() {
        return stages[currentStageIndex].buttonRes;
    }

    public void moveForward() {
        if (stages[currentStageIndex] != null) {
            // Marks before incrementing, so the flag is written for the stage the user is leaving,
            // not the one being entered.
            markCurrentStageDisplayed();
        }

        // Callers must not call this on the last stage: the index would reach stages.length and
        // the log lookup below would throw ArrayIndexOutOfBoundsException.
        currentStageIndex++;
        notifyPropertyChanged(BindingIds.selectedIndex);
        notifyPropertyChanged(BindingIds.descriptionId);
        notifyPropertyChanged(BindingIds.onFinalPage);
        notifyPropertyChanged(BindingIds.nextButtonTextId);
        Timber.d("FirstLaunch moving forward to { stage: %s }",
                stages[currentStageIndex]);

    }

    public void moveBack() {
        if (currentStageIndex == 0) {
            Timber.w("FirstLaunch unable to navigate back past start");
            return;
        }

        // Unlike moveForward, leaving a stage backwards does not mark it displayed, and the flag
        // already written for the stage returned to stays set.
        currentStageIndex--;
        notifyPropertyChanged(BindingIds.selectedIndex);
        notifyPropertyChanged(BindingIds.descriptionId);
        notifyPropertyChanged(BindingIds.onFinalPage);
        notifyPropertyChanged(BindingIds.nextButtonTextId);

        Timber.d("FirstLaunch moving back to { stage: %s }",
                stages[currentStageIndex]);

    }

    public void completeFirstLaunch() {
        // Separate from the per-stage displayed flags, which moveForward writes one at a time.
        preferences.markFirstLaunch();
    }

    public FirstLaunchStage getCurrentStage() {
        return stages[currentStageIndex];
    }

    public boolean isFirstStage() {
        return currentStageIndex == 0;
    }

    /**
     * Exact inverse of isAnalyticsStage.
     */
    public boolean isNotAnalyticsStage() {
        return !FirstLaunchStage.ANALYTICS_VIEW.equals(stages[currentStageIndex]);
    }

    public boolean isAnalyticsStage() {
        return FirstLaunchStage.ANALYTICS_VIEW.equals(stages[currentStageIndex]);
    }

    /**
     * Each stage bundles the resources shown on its page; declaration order is the order
     * buildStages keeps when it filters stages.
     */
    public enum FirstLaunchStage {

        WELCOME_VIEW(StringResources.LNC_001_02, StringResources.BTN_10,
                DrawableResources.icon_launch_logo, StringResources.cd_tortenor_image,
                StringResources.LNC_001_01),

        ANALYTICS_VIEW(StringResources.LNC_004_02, StringResources.BTN_03,
                DrawableResources.icon_analytics, StringResources.cd_analytics_image,
                StringResources.LNC_004_01),

        PERMISSIONS_VIEW(StringResources.LNC_002_03, StringResources.BTN_03,
                DrawableResources.icon_guides_placement_1, StringResources.cd_location_permission_image,
                StringResources.LNC_002_01),

        GETTING_STARTED_VIEW(StringResources.LNC_003_01, StringResources.BTN_04,
                DrawableResources.icon_launch_start, StringResources.cd_device_list_image,
                StringResources.BTN_10);

        final int titleRes;
        final int summaryRes;
        final int iconRes;
        final int buttonRes;
        final int imageDescriptionRes;

        /**
         * The argument order differs from the field order: title, button, icon, image description,
         * then summary, so the entries above must follow this order.
         */
        FirstLaunchStage(final int titleRes,
                final int buttonRes,
                final int iconRes,
                final int imageDescriptionRes,
                final int summaryRes) {
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.iconRes = iconRes;
            this.buttonRes = buttonRes;
            this.imageDescriptionRes = imageDescriptionRes;
        }


        /**
         * Uses the enum name, so renaming a constant orphans flags already stored under the old
         * key and shows that stage again.
         */
        public String getDisplayedKey() {
            return this.toString() + "_DISPLAYED";
        }
    }
}
