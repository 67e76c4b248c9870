package com.tortenor.db_subwoofers.roomeq.calibration;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.roomeq.AppResources;

import app.logging.AppLogger;

/**
 * View model for Calibration fragment.
 */
public class CalibrationViewModel extends ObservableViewModel {

    /**
     * Listener to allow for the listening fragment to change its UI on certain stage events.
     */
    public interface StageListener {
        void onStageChanged(Stage stage);
    }

    /**
     * Enum of available states within the calibration stages
     */
    public enum Stage {
        INTRODUCTION,
        PERMISSIONS,
        PLACEMENT,
        MEASUREMENT,
        RETRYING,
        COMPLETED
    }

    private final Context context;
    private final ResourceHelper iconProvider;
    private final AnalyticsManager analytics;
    private final String modelName;
    private StageListener stageListener;
    private Stage stage;

    /**
     * Constructor for View Model.
     * @param title The title to set in the parent Observable View Model
     * @param context The context required by the strings and icons system
     * @param iconProvider The icon provider to be used for finding drawables for stage icons
     * @param analytics Analytics manager instance to be used
     * @param modelName The model name to display in analytics events
     * @param stageListener The listener to be notified on stage changes
     */
    public CalibrationViewModel(String title,Context context, ResourceHelper iconProvider,AnalyticsManager analytics, String modelName, StageListener stageListener) {
        super(title);
        // Holding the application context keeps this view model from retaining an Activity past
        // its lifetime.
        this.context = context.getApplicationContext();
        this.iconProvider = iconProvider;
        this.analytics = analytics;
        this.modelName = modelName;

        // The listener must be assigned before the first setStage call, because setStage notifies
        // it immediately. The constructor therefore fires onStageChanged(INTRODUCTION) before it
        // returns, and the listener must not be null.
        this.stageListener = stageListener;
        setStage(Stage.INTRODUCTION);
    }

    /**
     * Method chooses a different icon for the Calibration Introduction stage, otherwise
     * returns a generic Calibration icon for all other stages.
     * @return Icon for Calibration fragments's current stage.
     */
    public Drawable getIcon() {
        int iconId;
        if(stage == Stage.INTRODUCTION){
            iconId = AppResources.Drawables.icon_room_eq_overview;
        } else {
            iconId = AppResources.Drawables.room_eq_calibration;
        }
        return iconProvider.getDrawable(context, iconId);
    }

    /**
     * Method for notifying on stage change to the listening fragment and storing
     * the stage in the view model.
     * @param stage The new stage for the Calibration fragment
     */
    public void setStage(Stage stage) {
        this.stage = stage;
        // The listener is notified even when the new stage equals the current one.
        stageListener.onStageChanged(stage);
    }

    /**
     * For use within the permissions stage, logs an event to allow for the permission
     * state to be tracked.
     * @param granted State of whether the microphone permission was granted by the user.
     */
    public void reportMicrophonePermission(boolean granted) {
        // Track the permission result in an analytics event.
        analytics.logEvent(
                new AnalyticsEvent(
                        AnalyticsEvent.EventComponent.ROOM_EQ,
                        AnalyticsEvent.EventAction.MICROPHONE_PERMISSION,
                        new EventParameter<>(EventParameter.ParameterName.GRANTED, granted),
                        new EventParameter<>(EventParameter.ParameterName.MODEL,modelName)
                )
        );
    }

    /**
     * Returns the associated body text for the current stage of the calibration view.
     * @return String of the associated body text for the current stage.
     */
    public String getBodyText() {
        String bodyText;
        // PLACEMENT, MEASUREMENT and RETRYING share one body text. The default branch is reached
        // only if a Stage constant is added without a case here.
        switch (this.stage) {
            case INTRODUCTION:
                bodyText = context.getString(AppResources.Strings.REQ_011_01);
                break;
            case PERMISSIONS:
                bodyText = context.getString(AppResources.Strings.REQ_002_01);
                break;
            case PLACEMENT:
            case MEASUREMENT:
            case RETRYING:
                bodyText = context.getString(AppResources.Strings.REQ_010_01);
                break;
            case COMPLETED:
                bodyText = context.getString(AppResources.Strings.REQ_003_01);
                break;
            default:
                AppLogger.error("Invalid current calibration stage of %s when requesting body text",stage);
                return null;
        }
        return bodyText;
    }

    /**
     * Ensures that the current stage does not skip any logic that must be performed prior to reaching the target stage.
     * @param target The stage being moved to from the current stage
     */
    public void restoreStage(Stage target){
        // Stages that depend on an earlier placement step fall back to PLACEMENT. For example,
        // restoring to COMPLETED lands on PLACEMENT and notifies the listener with PLACEMENT.
        Stage newStage;
        switch (target){
            case PERMISSIONS:
            case PLACEMENT:
            case INTRODUCTION:
                newStage = target;
                break;
            case MEASUREMENT:
            case RETRYING:
            case COMPLETED:
                // MEASUREMENT, RETRYING and COMPLETED cannot be resumed directly, so the flow
                // restarts at placement.
                newStage = Stage.PLACEMENT;
                break;
            default:
                newStage = Stage.INTRODUCTION;
        }
        setStage(newStage);
    }

    /**
     * Method for advancing the current stage to the stage that follows it.
     * A check will be made to see which stage the calibration fragment is currently under. If
     * the stage is not a valid state to advance from, an error message will be logged.
     */
    public void advanceStage() {
        // Stages advance strictly in enum order, one step per call.
        Stage newStage;
        switch (stage) {
            case INTRODUCTION:
                newStage = Stage.PERMISSIONS;
                break;
            case PERMISSIONS:
                newStage = Stage.PLACEMENT;
                break;
            case PLACEMENT:
                newStage = Stage.MEASUREMENT;
                break;
            case MEASUREMENT:
                newStage = Stage.RETRYING;
                break;
            case RETRYING:
                newStage = Stage.COMPLETED;
                break;
            // COMPLETED has no successor. Calling advance there only logs: the stage stays as it
            // is and the listener is not notified.
            default:
                AppLogger.error("Invalid current calibration stage of %s when requesting stage to be incremented",stage);
                return;
        }
        setStage(newStage);
    }

    /**
     * Method for retreating the current stage, reverting to the introduction stage no matter which stage the user is on.
     * A check will be made to see which stage the calibration fragment is currently under. If
     * the stage is not a valid state to retreat from, an error message will be logged.
     */
    public void retreatStage(){
        // Every stage except INTRODUCTION jumps straight back to INTRODUCTION rather than one step
        // back.
        switch (stage){
            case PERMISSIONS:
            case PLACEMENT:
            case MEASUREMENT:
            case RETRYING:
            case COMPLETED:
                setStage(Stage.INTRODUCTION);
                break;
            case INTRODUCTION:
                //Nothing to do, as nothing to retreat to
                break;
            default:
                AppLogger.error("Invalid current calibration stage of %s when requesting stage to be decremented",stage);
        }
    }

    /**
     * Getter method for current stage variable.
     * @return Stage The value of the current stage set in the variable.
     */
    public Stage getStage(){
        return this.stage;
    }
}
