/*
 * Tracks the button state of one Room EQ calibration step and the context later sent as analytics.
 * setState picks a StepState, whose drawable, colour, label and actionable flag feed the bound
 * getters, and then notifies each of those bindings. setSituation, setErrorCode and
 * incrementRetryCount gather values that reportCompleted and reportAbandoned copy into
 * FLOW_COMPLETED or FLOW_ABANDONED events for the AnalyticsManager. setState must run before
 * getTitle3, getTextColor, getIcon or isActionEnabled, because state starts null and each of them
 * dereferences it.
 */
package com.tortenor.db_subwoofers.roomeq.calibration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.roomeq.R;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.roomeqlib.RoomEqMeasurement;

import java.util.Locale;
import timber.log.Timber;

/**
 * ViewModel for a single Room EQ measurement step.
 *
 * <p>Holds state information regarding a single step including completion state
 * and error state.
 *
 */
public class RoomEqViewModel extends ObservableViewModel {
    private final ResourceHelper colorResolver;
    private final AnalyticsManager analytics;
    private StepState state;
    private Context appContext;
    /**
     * Starts at 0 and is raised only by incrementRetryCount. Only abandoned events report it.
     */
    private int retryCount;
    /**
     * Stays empty until setSituation is called, so an event sent earlier carries an empty
     * SITUATION value.
     */
    private String situation = "";
    /**
     * Holds "none" until setErrorCode replaces it. Only abandoned events report it.
     */
    private String error = "none";
    private final String algorithmVersion;
    /**
     * Resolved once in the constructor, with an empty string passed as the default.
     */
    private String model;

    /**
     * Each constant bundles the button background, text colour, label string and whether the
     * button accepts taps. LISTENING, RETRING and TUNING share the light drawable, C5 and a
     * disabled action. The others use the gradient drawable, C1 and an enabled action.
     */
    public enum StepState {
        OK(R.drawable.button_gradient_drawable, R.color.C1, R.string.BTN_04, true),
        NEXT(R.drawable.button_gradient_drawable, R.color.C1, R.string.BTN_03, true),
        LISTENING(R.drawable.button_light_drawable, R.color.C5, R.string.BTN_07, false),
        RETRING(R.drawable.button_light_drawable, R.color.C5, R.string.BTN_05, false),
        TUNING(R.drawable.button_light_drawable, R.color.C5, R.string.BTN_06, false),
        DONE(R.drawable.button_gradient_drawable, R.color.C1, R.string.BTN_09, true);

        int iconResId;
        int colorResId;
        int labelResId;
        boolean actionable;

        StepState(int iconResId, int colorResId,
                  int labelResId, boolean actionable) {
            this.iconResId = iconResId;
            this.colorResId = colorResId;
            this.labelResId = labelResId;
            this.actionable = actionable;
        }
    }

    /**
     * Constructor for a Room EQ step.
     *
     * @param title    String passed on to the base view model.
     * @param context  Context whose application Context is used to get application Resources.
     */
    public RoomEqViewModel(String title, Context context, ResourceHelper colorResolver,
                           AnalyticsManager analytics, String algorithmVersion, Device device,
                           DeviceMetadata metadata) {
        super(title);
        // Only the application context is kept, so the view model does not hold on to the passed
        // context, which may have a shorter life.
        appContext = context.getApplicationContext();
        this.colorResolver = colorResolver;
        this.analytics = analytics;
        this.algorithmVersion = algorithmVersion;
        this.model = metadata.getNameOrDefault(device, "");
    }

    /**
     * Returns the label of the current state. Its name pairs with BindingIds.title3, which
     * setState notifies.
     */
    public String getTitle3() {
        return appContext.getString(state.labelResId);
    }

    public void reportCompleted(double micTolerance, double micCalibration,
                                int totalMeasurements,
                                double... frequencies) {

        // Only four named slots exist, so at most the first four frequencies become event
        // parameters.
        final EventParameter.ParameterName[] frequencyParams = {
                EventParameter.ParameterName.FREQUENCY_0,
                EventParameter.ParameterName.FREQUENCY_1,
                EventParameter.ParameterName.FREQUENCY_2,
                EventParameter.ParameterName.FREQUENCY_3,
        };

        // Model, algorithm version and situation come from fields. The room type is included only
        // if setSituation ran before this call.
        AnalyticsEvent flowCompletedEvent = new AnalyticsEvent(AnalyticsEvent.EventComponent.ROOM_EQ,
                AnalyticsEvent.EventAction.FLOW_COMPLETED,
                new EventParameter<>(EventParameter.ParameterName.MODEL, model),
                new EventParameter<>(EventParameter.ParameterName.ALGORITHM_VERSION, algorithmVersion),
                new EventParameter<>(EventParameter.ParameterName.SITUATION, getSituation()),
                new EventParameter<>(EventParameter.ParameterName.MICROPHONE_TOLERANCE, micTolerance),
                new EventParameter<>(EventParameter.ParameterName.MICROPHONE_CALIBRATION, micCalibration),
                new EventParameter<>(EventParameter.ParameterName.TOTAL_MEASUREMENTS, totalMeasurements)
        );

        // Frequencies after the fourth get no parameter and each one goes to Timber.d instead.
        // With fewer than four, only that many parameters are added.
        for (int i = 0; i < frequencies.length; i++) {
            if (i < frequencyParams.length) {
                EventParameter<Double> frequencyParam = new EventParameter<>(frequencyParams[i], frequencies[i]);
                flowCompletedEvent.addParameter(frequencyParam);
            } else {
                Timber.d("Unknown frequency found while sending AnalyticsEvent, { Frequency: [ index: %d ] with [ value: %f ] }", i, frequencies[i]);
            }
        }

        analytics.logEvent(flowCompletedEvent);
    }

    public void reportAbandoned(double micTolerance,
                                double micCalibration, String stage) {
        // Unlike the completed event, this one adds the retry count, the caller's stage and the
        // last error, but no frequencies or measurement total.
        AnalyticsEvent flowAbandonedEvent = new AnalyticsEvent(AnalyticsEvent.EventComponent.ROOM_EQ,
                AnalyticsEvent.EventAction.FLOW_ABANDONED,
                new EventParameter<>(EventParameter.ParameterName.MODEL, model),
                new EventParameter<>(EventParameter.ParameterName.ALGORITHM_VERSION, algorithmVersion),
                new EventParameter<>(EventParameter.ParameterName.SITUATION, getSituation()),
                new EventParameter<>(EventParameter.ParameterName.MICROPHONE_TOLERANCE, micTolerance),
                new EventParameter<>(EventParameter.ParameterName.MICROPHONE_CALIBRATION, micCalibration),
                new EventParameter<>(EventParameter.ParameterName.RETRY_COUNT, retryCount),
                new EventParameter<>(EventParameter.ParameterName.STAGE, stage),
                new EventParameter<>(EventParameter.ParameterName.ERROR, getError())
        );

        analytics.logEvent(flowAbandonedEvent);
    }

    public void setErrorCode(int code) {
        RoomEqMeasurement.SampleError sampleError = RoomEqMeasurement.SampleError.fromCode(code);
        // A null from fromCode is recorded as "flg_err_other"; otherwise the SampleError's name
        // field is stored.
        error = sampleError == null ? "flg_err_other" : sampleError.name;
    }

    public void setSituation(RoomTypeViewModel.RoomType roomType) {
        // Locale.ROOT keeps the lowercasing the same on every device locale; a toString of "ABC"
        // becomes "abc".
        situation = roomType.toString().toLowerCase(Locale.ROOT);
    }

    public void setState(StepState step) {
        // The state is assigned before the notifications, so observers that re-read the getters
        // see the new values. The four binding IDs cover every getter that derives from state.
        state = step;
        // Notify observers that buttons have changed.
        callbacks.notifyChange(this, BindingIds.textColor);
        callbacks.notifyChange(this, BindingIds.title3);
        callbacks.notifyChange(this, BindingIds.actionEnabled);
        callbacks.notifyChange(this, BindingIds.icon);
    }

    /**
     * Getter for the text color value.
     *
     * @return int representing color value of the step.
     */
    public int getTextColor() {
        // The colour id comes from the current state and is resolved through the helper with the
        // application context.
        return colorResolver.getColor(appContext, state.colorResId);
    }

    /**
     * Getter for the step icon.
     *
     * @return Drawable representing the icon of the step.
     */
    public Drawable getIcon() {
        // The drawable is looked up on every call, not cached.
        return ContextCompat.getDrawable(appContext, state.iconResId);
    }

    public boolean isActionEnabled() {
        return state.actionable;
    }

    public String getSituation() {
        return situation;
    }

    public void incrementRetryCount() {
        // Never reset, so the count builds up over the whole life of this view model.
        ++retryCount;
    }

    public String getError() {
        return error;
    }
}
