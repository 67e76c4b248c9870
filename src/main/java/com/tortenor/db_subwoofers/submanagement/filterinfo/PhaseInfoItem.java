/*
 * Drives a stepper control for the device's phase setting, storing the chosen position as an index
 * into the supported phase list. The current phase and that list arrive through a type callback
 * registered on the DSP settings feature, so phases stays null until the callback fires. Each step
 * writes the new phase to the device and logs an analytics event. expand and collapse attach and
 * detach a property listener, so changes made on the device update the index while the item is
 * open.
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

public class PhaseInfoItem extends AbstractItemModel<Integer> implements StepperModel {

    private final AnalyticsManager settings;
    private final String model;
    private final String summaryFormat;
    private final DspSettings processing;
    private int phase;
    private int[] phases;

    public PhaseInfoItem(String title, Context context, Device device,
            DeviceMetadata metadata, AnalyticsManager analyticsSettings) {
        super(title, AppResources.StringResources.cd_phase_section);
        this.settings = analyticsSettings;
        model = metadata.getNameOrDefault(device, "");
        summaryFormat = context.getString(AppResources.StringResources.SUB_006_07);
        processing = device.getImplementation(DspSettings.class);
        // Without the feature no callback is registered, so phases is never filled and refresh
        // only logs an error.
        if (processing != null) {
            processing.registerTypeListener(DspSettings.class,
                    new FeatureCallback<DspSettings, Class<DspSettings>>() {
                        @Override
                        public void onComplete(
                                DspSettings newValue, Class<DspSettings> type) {
                            phase = newValue.getPhase();
                            phases = newValue.getSupportedPhases();

                            setValue(indexOfPhase(phases, phase));
                        }
                    });
        }
    }

    private void sendPhase() {
        settings.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.STEREO_SETTINGS,
                AnalyticsEvent.EventAction.PHASE,
                new EventParameter<>(EventParameter.ParameterName.VALUE, phase),
                new EventParameter<>(EventParameter.ParameterName.MODEL, model)));
    }

    /**
     * Returns the position of phase in a, or -1 when the value is not in the list.
     */
    int indexOfPhase(int[] a, int phase) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == phase) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Incrementing moves towards index 0: with phases {0, 180} and phase 180 the index goes from 1
     * to 0, phase becomes 0, and that value is sent to the device and logged. At index 0 nothing
     * happens.
     */
    @Override
    public void increment() {
        int val = getValue();

        if (val == 0) {
            return;
        }

        val--;

        setValue(val);
        phase = phases[val];
        processing.setPhase(phase);
        sendPhase();
    }

    @Override
    public void decrement() {
        int val = getValue();

        // Stops at the last index, so the array is never read past its end.
        if (val == phases.length - 1) {
            return;
        }

        val++;

        setValue(val);
        phase = phases[val];
        processing.setPhase(phase);
        sendPhase();
    }

    @Override
    public int getPositionCount() {
        return processing.getSupportedPhases().length;
    }

    @Override
    public int getCurrentPosition() {
        // Stepper positions are 1-based, so index 0 reads as position 1.
        return getValue() + 1;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public String getValueText() {
        return String.format(summaryFormat, phases[getValue()]);
    }

    @Override
    public void expand() {
        // The selected flag stops repeated expand or collapse calls from adding or removing the
        // listener more than once.
        if (!selected) {
            AppLogger.debug("Adding listeners for phase change");
            processing.addPropertyListener("phase", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            AppLogger.debug("Removing listeners for phase change");
            processing.removePropertyListener("phase", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("phase")) {
            // The event's new value is cast to int and mapped back to an index the same way the
            // type callback does.
            phase = (int) evt.getNewValue();

            setValue(indexOfPhase(phases, phase));
        }
    }

    @Override
    public void refresh() {
        if (processing == null) {
            AppLogger.error("%s SubwooferProcessing feature was null when reloading PhaseInfoItem",
                    this.getClass().getSimpleName());
            return;
        }

        phase = processing.getPhase();
        setValue(indexOfPhase(phases, phase));
    }
}
