/*
 * Presents the device's automatic power-on level as a stepper whose positions map to PowerLevel
 * values through AutoOnLevel. The current level is read from the LevelControl when its type
 * listener completes, on refresh, and from property events while expanded, each time converted to
 * a position by buildModeValue. A user step moves the position by one, writes the matching
 * PowerLevel to the device and logs an analytics event carrying the level and the model name.
 * Labels are resolved once at construction, descriptions on each read.
 */
package com.tortenor.db_subwoofers.submanagement.roomeq;

import android.content.res.Resources;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources.StringResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.LevelControl;
import com.tortenor.devicelibrary.types.PowerLevel;
import com.device.feature.callback.FeatureCallback;

import app.logging.AppLogger;

import java.beans.PropertyChangeEvent;
import java.util.Locale;

/**
 * The value is a step position taken from AutoOnLevel: OFF 1, LOW 2, ON 3, HIGH 4. increment steps
 * toward OFF, and decrement steps up to getPositionCount(), the number of levels the device reports.
 */
public class AutoOnFeature extends AutoFeatureBase {

    private final String onLabel;

    private final String lowLabel;

    private final String highLabel;

    private final String offLabel;

    private final AnalyticsManager eventSink;

    private final String modelName;


    public AutoOnFeature(final String title, final Device device, final Resources resources, final DeviceMetadata metadata,
                         final AnalyticsManager eventSink) {
        super(title, StringResources.cd_auto_on_section, device, "autoOn");

        this.eventSink = eventSink;
        modelName = metadata.getNameOrDefault(device, "");

        // All four labels are read up front so getValueText needs no resources later.
        onLabel = resources.getString(AutoOnLevel.ON.labelResId);
        lowLabel = resources.getString(AutoOnLevel.LOW.labelResId);
        highLabel = resources.getString(AutoOnLevel.HIGH.labelResId);
        offLabel = resources.getString(AutoOnLevel.OFF.labelResId);

        // load the current mode once the feature is ready
        if (deviceSettings != null) {

            // Loads the current level once the control is ready; until then the value is whatever
            // the base set.
            deviceSettings.registerTypeListener(LevelControl.class, new FeatureCallback<LevelControl, Class<LevelControl>>() {
                @Override
                public void onComplete(LevelControl feature, Class<LevelControl> type) {
                    PowerLevel mode = deviceSettings.getLevel();
                    setValue(buildModeValue(mode));

                }
            });
        }
    }

    /**
     * Linear search for the level whose PowerLevel equals mode, e.g. PowerLevel.HIGH gives 4; a
     * null or unlisted mode falls back to OFF's position 1.
     */
    private int buildModeValue(final PowerLevel mode) {
        for (AutoOnLevel level : AutoOnLevel.values()) {
            if (level.deviceMode.equals(mode)) {
                AppLogger.info("Checking mMode: %s, mode: %s", level.deviceMode, mode);
                return level.value;
            }
        }
        return AutoOnLevel.OFF.value;
    }

    private EventParameter buildParameter(final AutoOnLevel level) {
        EventParameter result = null;
        // ON and OFF are logged as enabled and disabled; any other level uses its lowercase name,
        // so LOW logs low and HIGH logs high.
        switch (level) {
            case ON: {
                result = new EventParameter<>(EventParameter.ParameterName.VALUE, "enabled");
                break;
            }
            case OFF: {
                result = new EventParameter<>(EventParameter.ParameterName.VALUE, "disabled");
                break;
            }
            default: {
                result = new EventParameter<>(EventParameter.ParameterName.VALUE, level.name().toLowerCase(Locale.ROOT));
            }
        }
        return result;
    }

    private void applyMode(final PowerLevel mode) {
        // Writes to the device first, then logs the level derived from the current position, which
        // the caller has already updated.
        deviceSettings.setAutoOnLevel(mode);
        publishAutoOn();
    }

    /**
     * Inverse of buildModeValue: position 3 gives ON, while a position no level has, such as 0 or
     * 5, gives OFF.
     */
    private AutoOnLevel currentLevel() {
        int value = getValue();
        for (AutoOnLevel level : AutoOnLevel.values()) {
            if (value == level.value) {
                return level;
            }
        }
        return AutoOnLevel.OFF;
    }

    private void publishAutoOn() {

        EventParameter autoOnEvent = buildParameter(currentLevel());
        EventParameter model = new EventParameter<>(EventParameter.ParameterName.MODEL, modelName);

        AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventComponent.AUDIO_TUNING, AnalyticsEvent.EventAction.AUTO_ON, autoOnEvent, model);
        eventSink.logEvent(analyticsEvent);
    }

    @Override
    public int getDescriptionResId() {
        return currentLevel().descriptionResId;
    }

    @Override
    public void increment() {
        // Position 1 is OFF, the lower bound; e.g. from 3, ON, increment moves to 2 and sends
        // PowerLevel.LOW.
        if (getValue() == 1) {
            return;
        }

        setValue(getValue() - 1);
        applyMode(currentLevel().deviceMode);
    }

    @Override
    public void decrement() {
        // The upper bound comes from the device: with four reported levels, decrement from 3 moves
        // to 4 and sends HIGH; with three, 3 is the top and nothing happens.
        if (getValue() == getPositionCount()) {
            return;
        }

        setValue(getValue() + 1);
        applyMode(currentLevel().deviceMode);
    }

    @Override
    public int getPositionCount() {
        // The count of levels the device reports is used directly as the highest position.
        return deviceSettings.getLevels().length;
    }

    @Override
    public String getValueText() {
        switch (currentLevel()) {
            case ON:
                return onLabel;
            case LOW:
                return lowLabel;
            case HIGH:
                return highLabel;
            case OFF:
                return offLabel;
            default:
                AppLogger.error("Unable to determine AutoOff mode { value: %d}", getValue());
        }
        return offLabel;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // The event's new value is cast to PowerLevel; an unmatched or null value shows as OFF.
        setValue(buildModeValue((PowerLevel) e.getNewValue()));
    }

    @Override
    public void refresh() {
        setValue(buildModeValue(deviceSettings.getLevel()));
    }

    /**
     * value is the step position, labelResId is the short label, and descriptionResId is what
     * getDescriptionResId returns.
     */
    private enum AutoOnLevel {

        // Numbers specified here are the order of the states NOT their identifier
        ON(3, StringResources.SUB_003_11, StringResources.SUB_003_17, PowerLevel.ON),
        LOW(2, StringResources.SUB_003_12, StringResources.SUB_003_14, PowerLevel.LOW),
        HIGH(4, StringResources.SUB_003_13, StringResources.SUB_003_15, PowerLevel.HIGH),
        OFF(1, StringResources.SUB_010_02, StringResources.SUB_003_16, PowerLevel.OFF);

        /**
         * Each level needs a distinct value, since both lookups return the first match in
         * declaration order.
         */
        final int value;
        final int labelResId;
        final int descriptionResId;
        final PowerLevel deviceMode;

        AutoOnLevel(final int value, final int labelResId, final int descriptionResId, final PowerLevel deviceMode) {
            this.value = value;
            this.labelResId = labelResId;
            this.descriptionResId = descriptionResId;
            this.deviceMode = deviceMode;
        }
    }
}
