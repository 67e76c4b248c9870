/*
 * Keeps a stepper position that mirrors the channel mode of one displayed connector on a device's
 * ChannelMapping feature, and writes stepper moves back to the device. The constructor sets the
 * InputMode labels and waits for the feature's type callback. That callback fills the
 * supported-connector list, picks the inherited default input if none was chosen yet, and loads
 * the position through refresh. Each step writes the mode for the displayed input and logs an
 * analytics event, while selectInput switches the displayed input and reloads its mode. While
 * expanded, "mode" property events for that input keep the position current.
 */
package com.tortenor.db_subwoofers.submanagement.infoitems;

import android.content.Context;

import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.detail.InputMode;
import com.tortenor.db_subwoofers.submanagement.detail.action.InputSelector;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.device.feature.callback.FeatureCallback;
import timber.log.Timber;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

public class ConnectionInfoItem extends AbstractItemModel<Integer> implements StepperModel, InputSelector {

    private final AnalyticsManager dispatcher;

    /**
     * Device name from the metadata, or an empty string when it has none; it is sent as the model
     * parameter of each connection event.
     */
    private final String model;
    /**
     * Upper bound of the stepper, one position per ChannelMode constant; increment and decrement
     * keep the position between 1 and this count.
     */
    private final int inputCount;
    private final ChannelMapping inputSettings;
    /**
     * Supported connectors delivered by the feature callback, in the order that the index of an
     * indexed "mode" event refers to; null until that callback has run.
     */
    private ConnectorType[] inputs;
    /**
     * Connector whose mode is shown and changed by the stepper.
     */
    private ConnectorType input;

    public ConnectionInfoItem(String idAndName, Context context,
                              Device supplier,
                              DeviceMetadata metadataRepository, AnalyticsManager dispatcher) {

        super(idAndName, com.tortenor.db_subwoofers.submanagement.AppResources.StringResources.cd_connection_section);

        this.dispatcher = dispatcher;
        model = metadataRepository.getNameOrDefault(supplier, "");

        inputCount = ChannelMode.values().length;

        // These calls change shared static InputMode values rather than this item, so they affect
        // every place those labels are read.
        InputMode.LFE.setLabel(context.getString(AppResources.Strings.SUB_004_08));
        InputMode.OFF.setLabel(context.getString(AppResources.Strings.SUB_010_02));
        InputMode.STEREO.setLabel(context.getString(AppResources.Strings.SUB_004_07));

        inputSettings = supplier.getImplementation(ChannelMapping.class);
        inputSettings.registerTypeListener(ChannelMapping.class, new FeatureCallback<ChannelMapping, Class<ChannelMapping>>() {
            @Override
            public void onComplete(ChannelMapping channel, Class<ChannelMapping> type) {
                Timber.d("%s prepared InputSettings feature getting data", ConnectionInfoItem.this.getClass().getSimpleName());
                inputs = channel.getSupportedConnectors();
                // Keeps an input already chosen through selectInput before the feature became
                // ready.
                if(input == null) {
                    input = defaultInput;
                }
                refresh();
            }
        });
    }

    private EventParameter buildInputModeParam(ChannelMode value) {
        // OFF is reported as "disabled"; any other mode is sent as its lower-case name, so STEREO
        // becomes "stereo".
        if(value == ChannelMode.OFF) {
            return new EventParameter<>(EventParameter.ParameterName.INPUT_MODE, "disabled");
        }
        return new EventParameter<>(EventParameter.ParameterName.INPUT_MODE, value.name().toLowerCase(Locale.ROOT));
    }

    private void applyInputSettings() {
        // The device write comes first, and the event then reports the mode at the position just
        // set.
        inputSettings.setChannelMode(input, InputMode.fromPosition(getCurrentPosition()));
        sendConnectionInfo();
    }


    private void sendConnectionInfo() {
        dispatcher.logEvent(
                new AnalyticsEvent(AnalyticsEvent.EventComponent.INPUTS,
                        AnalyticsEvent.EventAction.CONNECTION,
                        buildInputModeParam(InputMode.fromPosition(getCurrentPosition())),
                        new EventParameter<>(EventParameter.ParameterName.INPUT, input.name().toLowerCase(Locale.ROOT)),
                        new EventParameter<>(EventParameter.ParameterName.MODEL, model)));
    }

    @Override
    public void selectInput(ConnectorType value) {
        // A repeated request for the shown input is dropped without a reload; while no input is
        // set yet, any value is accepted, null included.
        if (input != null && input.equals(value)) {
            Timber.e("ConnectionInfoItem ignoring display input request { oldValue: %s, newValue: %s}", input, value);
            return;
        }
        input = value;
        refresh();
    }

    @Override
    public void increment() {
        // Increment lowers the position by one and stops at 1, so 3 becomes 2 and the mode for
        // position 2 is written; at 1 nothing is written or logged.
        if (getValue() == 1) {
            return;
        }
        setValue(getValue() - 1);
        applyInputSettings();
    }

    @Override
    public void decrement() {
        // Decrement raises the position by one up to getPositionCount, mirroring increment.
        if (getValue() == getPositionCount()) {
            return;
        }
        setValue(getValue() + 1);
        applyInputSettings();
    }

    @Override
    public int getPositionCount() {
        return inputCount;
    }

    @Override
    public int getCurrentPosition() {
        return getValue();
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public String getValueText() {
        return InputMode.getLabel(InputMode.fromPosition(getCurrentPosition()));
    }

    @Override
    public void expand() {
        // The inherited selected flag keeps the "mode" listener from being added twice, or removed
        // when it was never added.
        if (!selected) {
            Timber.d("Adding listeners for input settings change");
            inputSettings.addPropertyListener("mode", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for input settings change");
            inputSettings.removePropertyListener("mode", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("mode".equals(event.getPropertyName())) {
            if (event instanceof IndexedPropertyChangeEvent) {
                IndexedPropertyChangeEvent indexed = (IndexedPropertyChangeEvent) event;
                int i = indexed.getIndex();
                Timber.d("Info item Connection received a property change event for index {%s}", i);
                // Only a change on the displayed input updates the value
                if (inputs[i] == input) {
                    // The position is derived from the ChannelMode carried by the event, so no
                    // device read is needed.
                    setValue(InputMode.toPosition((ChannelMode) event.getNewValue()));
                }
            } else {
                Timber.w("Info item Connection received a property change event without an index {%s}", event.toString());
                // Without an index the changed connector is unknown, so the mode of the displayed
                // input is read again.
                refresh();
            }
        }
    }

    @Override
    public void refresh() {

        if (inputSettings == null) {
            Timber.e("%s InputSettings feature was null when reloading input mode", this.getClass().getSimpleName());
            return;
        }
        // The position comes from the device's current mode for the displayed input, converted by
        // InputMode.toPosition.
        setValue(InputMode.toPosition(inputSettings.getChannelMode(input)));
    }
}
