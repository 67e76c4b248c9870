/*
 * Models the device's room EQ on/off switch as a two-position stepper, with position 1 for off and
 * 2 for on. The constructor finds the ToggleControl, whose type callback loads the first state,
 * and reads the display texts and the model name used in analytics. increment only acts while the
 * switch is on and turns it off; decrement only acts while it is off and turns it on. Each of them
 * writes the device, then the item value, then logs an analytics event. While expanded, the item
 * also follows "roomEQEnabled" property changes.
 */
package com.tortenor.db_subwoofers.submanagement.roomeq;

import android.content.Context;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ToggleControl;

import java.beans.PropertyChangeEvent;

import timber.log.Timber;

/**
 * ViewModel for the Room Eq toggle
 */

public class RoomEqFeature extends AbstractItemModel<Boolean> implements StepperModel {
    /**
     * Receives one analytics event per completed toggle, tagged with the model name.
     */
    private final AnalyticsManager commandSink;
    private final String model;
    private final String enabledText;
    private final String disabledText;
    private final ToggleControl roomEq;

    public RoomEqFeature(final String title,
                         final Context androidContext,
                         final Device device,
                         final ItemActionListener actionListener,
                         final DeviceMetadata deviceMetadata,
                         final AnalyticsManager commandSink) {
        super(title, AppResources.StringResources.cd_roomeq_section, true,
                androidContext.getString(AppResources.StringResources.SUB_004_18), actionListener);
        this.commandSink = commandSink;
        // The model name is read once here and sent with every room EQ event.
        model = deviceMetadata.getNameOrDefault(device, "");
        roomEq = device.getImplementation(ToggleControl.class);
        if (roomEq != null) {
            roomEq.registerTypeListener(ToggleControl.class, new FeatureCallback<ToggleControl, Class<ToggleControl>>() {
                @Override
                public void onComplete(ToggleControl component, Class<ToggleControl> key) {
                    setValue(component.isEnabled());
                }
            });
        }

        enabledText = androidContext.getString(AppResources.StringResources.SUB_004_16);
        disabledText = androidContext.getString(AppResources.StringResources.SUB_004_17);
    }

    /**
     * Reports the state through getCurrentPosition(), which is 2 only while the value is true, so this
     * must run after setValue to log the new state.
     */
    private void pushState() {
        commandSink.logEvent(new AnalyticsEvent(
                AnalyticsEvent.EventComponent.AUDIO_TUNING,
                AnalyticsEvent.EventAction.ROOM_EQ,
                new EventParameter<>(EventParameter.ParameterName.VALUE, getCurrentPosition() == 2 ? "enabled" : "disabled"),
                new EventParameter<>(EventParameter.ParameterName.MODEL, model)));
    }

    @Override
    public void increment() {
        // Example: with the value true, increment sends false to the control, shows the disabled
        // text and logs "disabled". With the value false, it returns at once.
        if (!getValue()) {
            // The control is already on "Disabled" state
            return;
        }

        boolean newValue = !getValue();
        // When the device has no ToggleControl, nothing is changed and nothing is logged.
        if (roomEq == null) {
            Timber.e("RoomEQ implementation null in onDiscreteBack when attempting to set %b", newValue);
            return;
        }
        roomEq.setEnabled(newValue);
        setValue(newValue);
        pushState();
    }

    @Override
    public void decrement() {
        // Mirror of increment: only a false value goes on, becoming true.
        if (getValue()) {
            // The control is already on "Enabled" state
            return;
        }

        boolean newValue = !getValue();
        if (roomEq == null) {
            Timber.e("RoomEQ implementation null in onDiscreteForward when attempting to set %b", newValue);
            return;
        }
        roomEq.setEnabled(newValue);
        setValue(newValue);
        pushState();
    }

    @Override
    public int getPositionCount() {
        return 2;
    }

    @Override
    public int getCurrentPosition() {
        // true maps to 2 and false to 1, matching the two positions reported by getPositionCount.
        return getValue() ? 2 : 1;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public String getValueText() {
        return getValue() ? enabledText : disabledText;
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    @Override
    public void expand() {
        // The selected flag makes repeated expand calls add the listener only once, and collapse
        // removes it only if it was added.
        if (!selected) {
            Timber.d("Adding listeners for Room EQ change");
            roomEq.addPropertyListener("roomEQEnabled", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for Room EQ change");
            roomEq.removePropertyListener("roomEQEnabled", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the roomEQEnabled property is handled. Its new value is expected to be a Boolean,
        // since the cast would fail otherwise.
        if ("roomEQEnabled".equals(evt.getPropertyName())) {
            setValue((Boolean) evt.getNewValue());
        }
    }

    @Override
    public void refresh() {
        // Rereads the state straight from the control, replacing any cached value.
        setValue(roomEq.isEnabled());
    }
}
