/*
 * Drives a stepper control for the device's crossover slope, keeping the chosen position as an
 * index into the supported slope list. The DSP settings feature supplies the current slope and
 * that list through a type callback, and slopes stays null until the callback runs. Stepping sets
 * the new slope on the device and records an analytics event with the device model name. While the
 * item is expanded, a "slope" property listener keeps the index in step with changes made
 * elsewhere.
 */
package com.tortenor.db_subwoofers.submanagement.filterinfo;

import android.content.Context;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DspSettings;

import app.logging.AppLogger;

import java.beans.PropertyChangeEvent;

public class SlopeInfoItem extends AbstractItemModel<Integer> implements StepperModel {

    private final AnalyticsManager settings;
    private final String model;
    private final String summaryFormat;
    private final DspSettings processing;
    private int slope;
    private int[] slopes;

    public SlopeInfoItem(String title, Context context, Device device,
            DeviceMetadata metadata, AnalyticsManager analyticsSettings) {
        super(title, AppResources.StringResources.cd_slope_section);
        this.settings = analyticsSettings;
        model = metadata.getNameOrDefault(device, "");
        summaryFormat = context.getString(AppResources.StringResources.SUB_004_03);
        processing = device.getImplementation(DspSettings.class);
        // No callback is registered when the device lacks the feature, so slopes is never set and
        // refresh just logs an error and returns.
        if (processing != null) {
            processing.registerTypeListener(DspSettings.class,
                    new FeatureCallback<DspSettings, Class<DspSettings>>() {
                        @Override
                        public void onComplete(
                                DspSettings newValue, Class<DspSettings> type) {
                            slope = newValue.getSlope();
                            slopes = newValue.getSupportedSlopes();

                            setValue(indexOfSlope(slopes, slope));
                        }
                    });
        }
    }

    private void sendSlope() {
        settings.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.STEREO_SETTINGS,
                AnalyticsEvent.EventAction.SLOPE,
                new EventParameter<>(EventParameter.ParameterName.VALUE, slope),
                new EventParameter<>(EventParameter.ParameterName.MODEL, model)));
    }

    /**
     * A linear search that gives the first index holding slope, or -1 when the device reports a
     * value missing from the list.
     */
    int indexOfSlope(int[] a, int slope) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == slope) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Incrementing walks towards index 0: with slopes {12, 24, 36} and slope 24 the index drops
     * from 1 to 0 and 12 is written to the device and logged. A call at index 0 returns without
     * any change.
     */
    @Override
    public void increment() {
        int val = getValue();

        if (val == 0) {
            return;
        }

        val--;

        setValue(val);
        slope = slopes[val];
        processing.setSlope(slope);
        sendSlope();
    }

    @Override
    public void decrement() {
        int val = getValue();

        // The last index is the upper limit, so decrementing from index 2 of a three-entry list
        // does nothing.
        if (val == slopes.length - 1) {
            return;
        }

        val++;

        setValue(val);
        slope = slopes[val];
        processing.setSlope(slope);
        sendSlope();
    }

    @Override
    public int getPositionCount() {
        return processing.getSupportedSlopes().length;
    }

    @Override
    public int getCurrentPosition() {
        // Converts the 0-based index into the 1-based position the stepper shows.
        return getValue() + 1;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public String getValueText() {
        // The format string from resources receives the slope value itself, not its index, so the
        // stored index must lie within slopes.
        return String.format(summaryFormat, slopes[getValue()]);
    }

    @Override
    public void expand() {
        // Guarded by selected so the listener is registered once per expansion and removed once
        // per collapse.
        if (!selected) {
            AppLogger.debug("Adding listeners for slope change");
            processing.addPropertyListener("slope", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            AppLogger.debug("Removing listeners for slope change");
            processing.removePropertyListener("slope", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "slope" events are handled; the new value is mapped to an index so the stepper
        // follows device-side changes.
        if (evt.getPropertyName().equals("slope")) {
            slope = (int) evt.getNewValue();

            setValue(indexOfSlope(slopes, slope));
        }
    }

    @Override
    public void refresh() {
        if (processing == null) {
            AppLogger.error("%s SubwooferProcessing feature was null when reloading PhaseInfoItem",
                    this.getClass().getSimpleName());
            return;
        }

        // Reads the current slope from the device, then maps it to a position the same way the
        // callback does.
        slope = processing.getSlope();
        setValue(indexOfSlope(slopes, slope));
    }
}
