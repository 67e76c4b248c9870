/*
 * Presents the device's automatic power-off switch as a two-position stepper backed by the
 * LevelControl's active flag. Values arrive either from refresh once the control's type listener
 * completes, or from property events while the item is expanded. Each user step writes the new
 * state to the device and logs an analytics event carrying the model name.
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
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeEvent;

/**
 * Two-step stepper: 2 means On and 1 means Off. increment steps down toward Off, and decrement
 * steps up to getPositionCount() (2), which is On.
 */
public class AutoOffFeature extends AutoFeatureBase {

    private final AnalyticsManager eventSink;

    private final String modelName;

    private final String onLabel;

    private final String offLabel;


    public AutoOffFeature(final String title, final Device device, final Resources resources,
                          final DeviceMetadata metadata, AnalyticsManager eventSink) {
        super(title, StringResources.cd_autooff_section, device, "autoOff");

        this.eventSink = eventSink;
        modelName = metadata.getNameOrDefault(device, "");

        offLabel = resources.getString(StringResources.SUB_010_02);
        onLabel = resources.getString(StringResources.SUB_003_11);

        // Without a LevelControl implementation no initial load is scheduled, and the value stays
        // as the base set it.
        if (deviceSettings != null) {

            deviceSettings.registerTypeListener(LevelControl.class, new FeatureCallback<LevelControl, Class<LevelControl>>() {
                @Override
                public void onComplete(LevelControl feature, Class<LevelControl> type) {
                    refresh();
                }
            });
        }
    }

    private void publishAutoOff(final boolean enabled) {

        final EventParameter<String> value =
                new EventParameter<>(EventParameter.ParameterName.VALUE, (enabled) ? "enabled" : "disabled");
        final EventParameter<String> modelKey =
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName);

        AnalyticsEvent analyticsEvent = new AnalyticsEvent(AnalyticsEvent.EventComponent.AUDIO_TUNING,
                AnalyticsEvent.EventAction.AUTO_OFF, value, modelKey);
        eventSink.logEvent(analyticsEvent);
    }

    private void commitAndPublish() {

        // Value 2 maps to true: stepping from 2 to 1 calls setActive(false) and logs disabled.
        boolean enabled = getValue() == 2;
        deviceSettings.setActive(enabled);
        publishAutoOff(enabled);
    }

    @Override
    public int getDescriptionResId() {

        if (getValue() == 2) {
            return StringResources.SUB_003_09;
        } else {
            return StringResources.SUB_003_08;
        }
    }

    @Override
    public void increment() {
        // Already Off at position 1, so the step is ignored and nothing is written or logged.
        if (getValue() == 1) {
            return;
        }

        setValue(getValue() - 1);
        commitAndPublish();
    }

    @Override
    public void decrement() {
        // Already at position 2, On, so no write or event happens.
        if (getValue() == getPositionCount()) {
            return;
        }

        setValue(getValue() + 1);
        commitAndPublish();
    }

    @Override
    public int getPositionCount() {
        return 2;
    }

    @Override
    public String getValueText() {
        if (getValue() == 2) {
            return onLabel;
        } else {
            return offLabel;
        }
    }

    /**
     * The event's new value must be a non-null Boolean, or the cast and unboxing throw.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // 2 indicates "On" and 1 "Off"
        setValue((Boolean) e.getNewValue() ? 2 : 1);
    }

    @Override
    public void refresh() {

        // 2 indicates "On" and 1 "Off"
        setValue(deviceSettings.isActive() ? 2 : 1);
    }
}
