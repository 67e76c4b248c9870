package com.tortenor.db_subwoofers.submanagement.filterinfo;

import android.content.Context;
import android.view.View;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventAction;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventComponent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.customViews.RepeatClickImageView;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DspSettings;
import timber.log.Timber;

import java.beans.PropertyChangeEvent;

/**
 * Describes the Low Pass Filter Module as a user facing info item.
 */
public class LowPassFilterInfoItem extends AbstractItemModel<Integer>
    implements OutOfBoxView {

    /** The feature that provides results on the low pass filter profile. */
    private final DspSettings lowPassFeature;
    private final AnalyticsManager      settingsSender;
    private final String                modelName;
    private final String                offLabel;
    private final String                onLabel;
    private final String                unavailableLabel;
    /** A format string with a numeric value argument flag to display the current value.*/
    private final String                frequencyLabelFormat;
    /** Tracks if the last reported frequency was outside of the filter range. */
    private boolean                     outOfRange;

    /**
     * <p> Constructs an {@link LowPassFilterInfoItem} instance.
     *
     * <p> Call {@link #refresh()} to notify the user component of changes.
     *
     * @param id                     The identifier of this item.
     * @param context                The context this component is running in.
     * @param deviceConnection       The current device's connection for feature callbacks.
     * @param metadata               The model metadata resolver.
     * @param analyticsManager       The analyticsManager that will receive events from this item.
     */
    public LowPassFilterInfoItem(final String id,
                                 final Context context,
                                 final Device deviceConnection,
                                 final DeviceMetadata metadata,
                                 final AnalyticsManager analyticsManager) {

        // The title string is also used as onLabel below.
        super(id, AppResources.StringResources.cd_low_pass_filter_section, true, context.getString(AppResources.StringResources.SUB_003_07));

        this.settingsSender = analyticsManager;
        this.modelName = metadata.getNameOrDefault(deviceConnection, "");

        this.offLabel = context.getString(AppResources.StringResources.SUB_003_06);
        this.onLabel = context.getString(AppResources.StringResources.SUB_003_07);
        this.unavailableLabel = context.getString(AppResources.StringResources.SUB_006_09);
        this.frequencyLabelFormat = context.getString(AppResources.StringResources.SUB_006_04);

        lowPassFeature = deviceConnection.getImplementation(DspSettings.class);
        if (lowPassFeature != null) {
            lowPassFeature.registerTypeListener(DspSettings.class,
                new FeatureCallback<DspSettings, Class<DspSettings>>() {
                    @Override
                    public void onComplete(final DspSettings target, final Class<DspSettings> feature) {
                        refresh(); //Update values
                    }
                });
        }
    }

    /**
     * Bounds are inclusive. For example, with a minimum of 40 and a maximum of 150, both 40 and
     * 150 count as out of range. getMaxValue() gives the maximum here and getMinValue()
     * the minimum.
     */
    private boolean isOutOfRange(final int frequency) {
        return frequency >= getMaxValue() || frequency <= getMinValue();
    }

    /**
     * Reports the frequency to the analyticsManager.
     *
     * @param frequency The value to report.
     */
    private void sendFrequency(final int frequency) {
        settingsSender.logEvent(new AnalyticsEvent(EventComponent.STEREO_SETTINGS, EventAction.LOW_PASS_FILTER_VALUE,
                new EventParameter<>(EventParameter.ParameterName.VALUE, frequency),
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName)));
    }

    private void sendToggle() {
        settingsSender.logEvent(new AnalyticsEvent(EventComponent.STEREO_SETTINGS, EventAction.LOW_PASS_FILTER_TOGGLE,
                new EventParameter<>(EventParameter.ParameterName.VALUE, lowPassFeature.isLowPassEnabled() ? "enabled" : "disabled"),
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName)));
    }

    /**
     * Gets the filter's maximum frequency setting.
     */
    @Override
    public
    int getMaxValue() {
        return lowPassFeature.getMaxLowPassFrequency();
    }

    @Override
    public void increase(final View view) {
        // Increments the frequency and does nothing once the value equals the maximum from
        // getMaxLowPassFrequency().
        int newValue = getValue();

        if(newValue == lowPassFeature.getMaxLowPassFrequency()) {
            return;
        }

        // Fewer than 5 repeats steps by 1, otherwise by 5 clamped to the maximum. For example, 148
        // with a maximum of 150 on a fast repeat gives 153, clamped to 150.
        final boolean isSlowIncrement = ((RepeatClickImageView) view).getRepeatCount() < 5;

        if (isSlowIncrement) {
            newValue++;
            // Only the feature is written here. The displayed value follows through the
            // lowPassFilterFrequency event or refresh().
            lowPassFeature.setLowPassFrequency(newValue);
        } else {
            final int maxValue = lowPassFeature.getMaxLowPassFrequency();
            newValue += 5;
            if (newValue > maxValue) {
                lowPassFeature.setLowPassFrequency(maxValue);
            } else {
                lowPassFeature.setLowPassFrequency(newValue);
            }
        }
    }

    /**
     * Gets the filter's minimum frequency setting.
     */
    @Override
    public
    int getMinValue() {
        return lowPassFeature.getSlope();
    }

    @Override
    public void decrease(final View view) {
        // Decrements the frequency and does nothing once the value equals the minimum from
        // getSlope().
        int newValue = getValue();

        if(newValue == lowPassFeature.getSlope()) {
            return;
        }

        // Fewer than 5 repeats steps by 1, otherwise by 5 clamped to the minimum. For example, 42
        // with a minimum of 40 on a fast repeat gives 37, clamped to 40.
        final boolean isSlowDecrement = ((RepeatClickImageView) view).getRepeatCount() < 5;

        if (isSlowDecrement) {
            newValue--;
            lowPassFeature.setLowPassFrequency(newValue);
        } else {
            final int minimumValue = lowPassFeature.getSlope();
            newValue -= 5;
            if (newValue >= minimumValue) {
                lowPassFeature.setLowPassFrequency(newValue);
            } else {
                lowPassFeature.setLowPassFrequency(lowPassFeature.getSlope());
            }
        }
    }

    @Override
    public int getCurrentValue() {
        return getValue();
    }

    @Override
    public void onReleased() {
        final int value = lowPassFeature.getLowPassFrequency();
        // Strict bounds, the exact complement of isOutOfRange().
        final boolean inRange = value > getMinValue() && value < getMaxValue();
        // An out of range frequency is only reported once until it is back in range.
        if (outOfRange && !inRange) {
            return;
        }
        sendFrequency(value);
        // Updated after sending, so the first out of range value is still reported, and later ones
        // are skipped until a value back in range resets the flag.
        outOfRange = isOutOfRange(value);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    /**
     * Returns the formatted frequency while the filter is enabled, otherwise the unavailable label.
     */
    @Override
    public String getValueText() {
        // While the filter is disabled, the unavailable label is shown whatever the stored
        // frequency.
        if (isSwitchedOn()) {
            return String.format(frequencyLabelFormat, getValue());
        } else {
            return unavailableLabel;
        }
    }

    /**
     * <p> If this component is not currently listening to changes from the LowPass feature,
     * listeners for the enabled state and the frequency will be added.
     */
    @Override
    public void expand() {
        // Both properties are registered together and removed together in collapse(). The selected
        // flag prevents duplicates.
        if (!selected) {
            Timber.d("Adding listeners for low pass filter change");
            lowPassFeature.addPropertyListener("lowPassFilterEnabled", this);
            lowPassFeature.addPropertyListener("lowPassFilterFrequency", this);
            selected = true;
        }
    }

    /** Removes the listeners for the enabled state and the frequency. */
    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for low pass filter change");
            lowPassFeature.removePropertyListener("lowPassFilterEnabled", this);
            lowPassFeature.removePropertyListener("lowPassFilterFrequency", this);
            selected = false;
        }
    }

    /**
     * {@inheritDoc}
     *
     * <p> Returns the turn off icon while the filter is enabled, otherwise the turn on icon.
     */
    @Override
    public int getIconResId() {
        return isSwitchedOn() ? AppResources.DrawableResources.icon_turn_off : AppResources.DrawableResources.icon_turn_on;
    }

    @Override
    public void performAction() {
        // The toggle is based on the feature's enabled state, not on the description text.
        final boolean newValue = !lowPassFeature.isLowPassEnabled();
        lowPassFeature.setLowPassEnabled(newValue);
        // The description changes immediately, without waiting for the lowPassFilterEnabled event.
        description = newValue ? onLabel : offLabel;
        // Called after setLowPassEnabled(), so the reported state is read from the feature after the
        // write.
        sendToggle();
    }

    /**
     * <p> Notifies the listener when the filter is toggled and updates the value when the
     * frequency changes.
     *
     * @param event The event that was thrown.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (event.getPropertyName().equalsIgnoreCase("lowPassFilterEnabled")) {
            // An enabled change updates the description and notifies the listener. The value is
            // not reloaded here.
            description = lowPassFeature.isLowPassEnabled() ? onLabel : offLabel;
            callbacks.notifyChange(this, BindingIds._all);
        } else if (event.getPropertyName().equalsIgnoreCase("lowPassFilterFrequency")) {
            setValue((Integer)event.getNewValue());
        }
    }

    /** The switch is on only when the filter is toggled on. */
    @Override
    public boolean isSwitchedOn() {
        return lowPassFeature.isLowPassEnabled();
    }

    /**
     * Reloads the frequency, the description and the range state from the feature.
     */
    @Override
    public void refresh() {
        // This is the only null check on the feature. The other methods call it directly, so they
        // need the feature to be present.
        if (lowPassFeature == null) {
            Timber.e("%s SubwooferProcessing feature was null when reloading LOW_PASS_FILTER frequency", getClass().getSimpleName());
            return;
        }

        final int value = lowPassFeature.getLowPassFrequency();
        setValue(value);
        description = lowPassFeature.isLowPassEnabled() ? onLabel : offLabel;
        // The range state is reset from the current frequency, so the next onReleased() reports
        // correctly.
        outOfRange = isOutOfRange(value);
    }
}
