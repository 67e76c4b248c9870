package com.tortenor.db_subwoofers.submanagement.infoitems;

import android.content.Context;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventAction;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventComponent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.detail.action.InputSelector;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.components.CrossoverControl;
import com.tortenor.devicelibrary.components.PresetMapper;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.types.SoundPreset;
import com.tortenor.devicelibrary.feature.DeviceFeature;
import timber.log.Timber;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

/**
 *  Describes the SubwooferEQ control as a user facing info item.
 */
public class SubwooferEqInfoItem extends AbstractItemModel<Integer> implements StepperModel, InputSelector {

    /**
     * The different possible settings styles exposed by the feature.
     */
    private enum EqPreset {
        /**
         * Indices start at 1 and run without gaps, so the stepper range is 1 to getPositionCount().
         * Decrement stops at 1 and increment stops at getPositionCount().
         */
        FLAT(1, SoundPreset.Flat),
        MOVIE(2, SoundPreset.Movie),
        MUSIC(3, SoundPreset.Music),
        CUSTOM(4, SoundPreset.Custom);

        int index;
        SoundPreset preset;
        /**
         * The label is stored on the shared enum constant, so every instance of this item sees the
         * labels from the most recently constructed one.
         */
        String label;

        EqPreset(int index, SoundPreset preset) {
            this.index = index;
            this.preset = preset;
        }

        /**
         * Throws IllegalArgumentException for any preset not listed here, including null.
         */
        public static int indexForPreset(SoundPreset preset) {
            for (EqPreset p : EqPreset.values()) {
                if (p.preset == preset) {
                    return p.index;
                }
            }
            throw new IllegalArgumentException("Passed in index was outside of range");
        }

        /**
         * Throws IllegalArgumentException for any index outside 1..4, so getValue() must hold a
         * valid index before display, apply or analytics.
         */
        public static EqPreset presetForIndex(int index) {
            for (EqPreset p : EqPreset.values()) {
                if (p.index == index) {
                    return p;
                }
            }
            throw new IllegalArgumentException("Passed in index was outside of range");
        }

        /** Sets the display label of this preset. */
        void setLabel(final String label) {
            this.label = label;
        }
    }

    private ConnectorType displayInput;
    private final ChannelMapping                 displayInputsFeature;
    private final String                         modelName;
    private final PresetMapper                   audioProcessingFeature;
    private final AnalyticsManager               settingsSender;
    /** The CustomEq feature, prepared while the custom preset is shown. */
    private final CrossoverControl                       customEqFeature;

    /**
     * <p> Constructs an {@link SubwooferEqInfoItem} instance.
     *
     * <p> Call {@link #refresh()} to notify the user component of changes.
     *
     * @param id                     The identifier of this item.
     * @param context                The context this component is running in.
     * @param deviceConnection       The current device's connection for feature callbacks.
     * @param callbacks              The listener for changes of this item.
     * @param metadata               The model metadata resolver.
     * @param analyticsManager       The analyticsManager that will receive events from this item.
     */
    public SubwooferEqInfoItem(final String id,
                               final Context context,
                               final Device deviceConnection,
                               final ItemActionListener callbacks,
                               final DeviceMetadata metadata,
                               final AnalyticsManager analyticsManager) {

        super(id, AppResources.StringResources.cd_input_eq_section, true,
                context.getString(AppResources.StringResources.SUB_004_14), callbacks);

        this.settingsSender = analyticsManager;
        modelName = metadata.getNameOrDefault(deviceConnection, "");

        // These calls write to the enum constants that all instances share, not to per-item state.
        EqPreset.FLAT.setLabel(context.getString(AppResources.StringResources.SUB_004_10));
        EqPreset.MOVIE.setLabel(context.getString(AppResources.StringResources.SUB_004_11));
        EqPreset.MUSIC.setLabel(context.getString(AppResources.StringResources.SUB_004_12));
        EqPreset.CUSTOM.setLabel(context.getString(AppResources.StringResources.SUB_004_13));
        // May be null. prepareCustomEq() logs that case instead of preparing.
        customEqFeature = deviceConnection.getImplementation(CrossoverControl.class);
        displayInputsFeature = deviceConnection.getImplementation(ChannelMapping.class);

        audioProcessingFeature = deviceConnection.getImplementation(PresetMapper.class);

        // Without PresetMapper no preparation runs, displayInput stays null, and refresh() returns
        // early.
        if (audioProcessingFeature != null) {

            audioProcessingFeature.registerTypeListener(PresetMapper.class,
                    new FeatureCallback<PresetMapper, Class<PresetMapper>>() {
                        @Override
                        public void onComplete(final PresetMapper target, final Class<PresetMapper> feature) {
                            Timber.d("%s prepared AudioProcessing feature getting data", SubwooferEqInfoItem.this.getClass().getSimpleName());
                            // The default input is used only when selectInput() has not already
                            // chosen one before preparation finished.
                            if (displayInput == null) {
                                displayInput = InputSelector.defaultInput;
                            }
                            refresh(); //Update displayed variables
                        }
            });
        }
    }

    /**
     * Applies the currently selected preset to the displayed input.
     */
    private void applyPreset() {
        // Maps the stepper index to a preset, for example 2 to SoundPreset.Movie, and writes it
        // for the displayed input only.
        audioProcessingFeature.setPreset(EqPreset.presetForIndex(getValue()).preset, displayInput);
        sendInputSettings();
    }

    /**
     * If enabled is true and the customEq feature is available, prepares that feature
     * unless it has already been prepared.
     */
    private void prepareCustomEq() {
        // setValue() assigns enabled just before calling this, so custom EQ is prepared only when
        // the custom index is selected.
        if (enabled) {
            // Casting null yields null, so the null check below is still reached.
            final DeviceFeature feature = (DeviceFeature) customEqFeature;
            if (customEqFeature == null) {
                Timber.e("CustomEq cannot be prepared as it is null");
            } else if (!feature.supports(CrossoverControl.class)) {
                customEqFeature.registerTypeListener(CrossoverControl.class, new CustomEqListener());
            }
        }
    }

    private void sendInputSettings() {
        final Integer array = getValue();

        // Locale.ROOT keeps the lowercase result independent of the device locale, for example
        // index 2 gives "movie". A null value sends a null preset parameter.
        final String preset = (array != null) ? EqPreset.presetForIndex(array).preset.name().toLowerCase(Locale.ROOT) : null;

        //Send an analytics event reporting the selected preset and model
        settingsSender.logEvent(new AnalyticsEvent(EventComponent.INPUTS,
                EventAction.INPUT_EQ,
                new EventParameter<>(EventParameter.ParameterName.VALUE, preset),
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName)));
    }

    @Override
    public void selectInput(final ConnectorType newValue) {
        // newValue must not be null. Selecting the input that is already shown is ignored, so no
        // refresh is triggered.
        if (newValue.equals(displayInput)) {
            Timber.e("SubwooferEqInfoItem ignoring display input request { oldValue: %s, newValue: %s}", displayInput, newValue);
            return;
        }

        displayInput = newValue;
        refresh();
    }

    @Override
    public void setValue(final Integer newValue) {
        // newValue must not be null, since it is unboxed here. enabled must be set before
        // prepareCustomEq() reads it and before super.setValue() publishes the value.
        enabled = (newValue == EqPreset.indexForPreset(SoundPreset.Custom));
        prepareCustomEq();
        super.setValue(newValue);
    }

    @Override
    public void decrement() {
        if (getValue() == 1) {
            return;
        }

        // setValue() must come before applyPreset(), because applyPreset() reads getValue() to
        // pick the preset.
        setValue(getValue() - 1);
        applyPreset();
    }

    @Override
    public void increment() {
        if (getValue() == getPositionCount()) {
            return;
        }

        setValue(getValue() + 1);
        applyPreset();
    }

    /** {@inheritDoc} */
    @Override
    public int getPositionCount() {
        // The count of positions equals the number of SoundPreset constants, and EqPreset indices must stay
        // within it.
        return SoundPreset.values().length;
    }

    /** {@inheritDoc} */
    @Override
    public int getCurrentPosition() {
        return getValue();
    }

    @Override
    public int getViewType() {
        return 4;
    }

    /** {@inheritDoc} */
    @Override
    public String getValueText() {
        return EqPreset.presetForIndex(getValue()).label;
    }

    /**
     * <p> If this component is not currently listening to changes from the Eq feature, a listener
     * for active EQ changes will be added.
     */
    @Override
    public void expand() {
        // The selected flag prevents registering the same listener twice on repeated expands.
        if (!selected) {
            Timber.d("Adding listeners for input settings change");
            audioProcessingFeature.addPropertyListener("activeEQ", this);
            selected = true;
        }
    }

    /** Removes the listener for active EQ changes. */
    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for input settings change");
            audioProcessingFeature.removePropertyListener("activeEQ", this);
            selected = false;
        }
    }

    /**
     * <p> Updates the displayed preset when the active EQ changes for the displayed input,
     * or reloads it when the change is not indexed by input.
     *
     * @param event The event that was thrown.
     */
    @Override
    public void propertyChange(final PropertyChangeEvent event) {

        if (!event.getPropertyName().equals("activeEQ")) {
            return;
        }

        if (event instanceof IndexedPropertyChangeEvent) {
            final int                  index    = ((IndexedPropertyChangeEvent) event).getIndex();
            Timber.d("Info item SubwooferEQ received a property change event for index {%s}", index);
            // The event index is treated as a position in the supported connectors array, so both
            // must use the same order.
            final ConnectorType changedInput = displayInputsFeature.getSupportedConnectors()[index];
            final SoundPreset preset = (SoundPreset)event.getNewValue();

            //If the displayed input changes, update the current value in the UI
            if (changedInput == displayInput) {
                // Only the local value is updated. applyPreset() is not called, so nothing is
                // written back to the device and no analytics event is sent.
                setValue(EqPreset.indexForPreset(preset));
            }
        } else {
            // An event without an input index reloads the preset for the displayed input from the
            // feature.
            refresh();
        }
    }

    /**
     * Refreshes the data the UI is displaying from the feature.
     */
    @Override
    public void refresh() {
        // Stays a no-op until the feature exists and an input has been chosen, either by
        // preparation or by selectInput().
        if ((audioProcessingFeature == null) || (displayInput == null)) {
            Timber.e("Unable to reload displayed input %s from %s ", displayInput, audioProcessingFeature);
            return;
        }

        final SoundPreset preset = audioProcessingFeature.getPreset(displayInput);

        if (preset == null) {
            Timber.e("Preset returned by %s for %s was null", audioProcessingFeature, displayInput);
            return;
        }

        final boolean shouldBeEnabled = preset == SoundPreset.Custom;
        enabled = shouldBeEnabled;
        setValue(EqPreset.indexForPreset(preset));
    }

    /** Logs when the CustomEq feature has been prepared. */
    private static class CustomEqListener extends FeatureCallback<CrossoverControl, Class<CrossoverControl>> {
        @Override
        public void onComplete(final CrossoverControl target, final Class<CrossoverControl> feature) {
            Timber.d("CustomEq feature has been prepared by SubwooferEQ info item");
        }
    }
}
