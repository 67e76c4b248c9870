/*
 * Shows and adjusts the input trim of a device's DspSettings feature for one displayed connector,
 * caching the RCA and XLR trims side by side. The DspSettings type callback loads both trims,
 * picks the inherited default input if none was chosen, and sets the shown value and the limit
 * flag. Increase and decrease step the trim by one inside the feature's per-input limits and write
 * it to the device, while onReleased sends the analytics event. While expanded, indexed "trim"
 * property events are mapped to a connector through ChannelMapping's supported-connector list to
 * update the cache.
 */
package com.tortenor.db_subwoofers.submanagement.infoitems;

import android.content.Context;
import android.view.View;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.detail.action.InputSelector;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.components.DspSettings;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.device.feature.callback.FeatureCallback;
import timber.log.Timber;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

public class InputGainInfoItem extends AbstractItemModel<Byte> implements OutOfBoxView, InputSelector {

    /**
     * May be null when the device lacks the feature; the constructor and refresh check for that.
     */
    private final DspSettings audioProcessing;
    /**
     * Used only to turn the index of a trim event into a connector.
     */
    private final ChannelMapping inputSettings;
    private final String label;
    private final AnalyticsManager dispatcher;
    private final String model;
    /**
     * Cached trims per connector; the shown value is taken from rcaGain when input is RCA and from
     * xlrGain otherwise.
     */
    private byte rcaGain;
    private byte xlrGain;
    private ConnectorType input;
    /**
     * Guards expand and collapse so the "trim" listener is added or removed only once per cycle.
     */
    private boolean listening;
    /**
     * Whether the last reported gain sat at or beyond a limit; onReleased uses it to skip repeat
     * reports.
     */
    private boolean atLimit;

    public InputGainInfoItem(String idAndName, Context context, Device supplier,
                             DeviceMetadata metadataRepository, AnalyticsManager dispatcher) {
        super(idAndName, AppResources.StringResources.cd_trim_section);

        this.dispatcher = dispatcher;
        model = metadataRepository.getNameOrDefault(supplier, "");
        // Format string that getValueText fills with the current value.
        label = context.getString(AppResources.StringResources.SUB_004_03);

        audioProcessing = supplier.getImplementation(DspSettings.class);
        if (audioProcessing != null) {
            audioProcessing.registerTypeListener(DspSettings.class, new FeatureCallback<DspSettings, Class<DspSettings>>() {
                @Override
                public void onComplete(DspSettings fc, Class<DspSettings> type) {
                    Timber.d("InputGainInfoItem prepared SubwooferProcessing feature getting data");
                    rcaGain = fc.getTrim(ConnectorType.RCA);
                    xlrGain = fc.getTrim(ConnectorType.XLR);
                    // Keeps an input already chosen through selectInput before the feature became
                    // ready.
                    if (input == null) {
                        input = defaultInput;
                    }
                    byte value = (input == ConnectorType.RCA) ? rcaGain : xlrGain;
                    setValue(value);
                    atLimit = isAtLimit(value);
                }
            });
        }
        inputSettings = supplier.getImplementation(ChannelMapping.class);
    }

    private void applyGain(byte gain) {
        // The cache entry is picked by connector, with any non-RCA input updating xlrGain, so the
        // cache and the shown value match what is sent to the device.
        if (input == ConnectorType.RCA) {
            rcaGain = gain;
        } else {
            xlrGain = gain;
        }
        setValue(gain);
        audioProcessing.setTrim(gain, input);
    }

    private boolean isAtLimit(int gain) {
        // True at or outside either bound, so a gain equal to the maximum already counts as a
        // limit.
        return (gain >= getMaxValue() || gain <= getMinValue());
    }

    private void dispatchGain(int gain) {
        dispatcher.logEvent(
                new AnalyticsEvent(AnalyticsEvent.EventComponent.INPUTS,
                        AnalyticsEvent.EventAction.INPUT_GAIN,
                        new EventParameter<>(EventParameter.ParameterName.INPUT, input.name().toLowerCase(Locale.ROOT)),
                        new EventParameter<>(EventParameter.ParameterName.VALUE, gain),
                        new EventParameter<>(EventParameter.ParameterName.MODEL, model)));
    }

    private byte clampGain(int gain) {
        // Limits are read for the current input and narrowed to byte; with a minimum of -10 and a
        // maximum of 10, 11 becomes 10, -11 becomes -10 and 5 stays 5.
        byte min = (byte) getMinValue();
        byte max = (byte) getMaxValue();
        if (gain < min) {
            return min;
        }
        if (gain > max) {
            return max;
        }
        return (byte) gain;
    }


    @Override
    public int getMaxValue() {
        // Both limits depend on the displayed input, so they can change after selectInput.
        return audioProcessing.getMaxTrim(input);
    }

    @Override
    public void increase(View view) {
        int newGain = getValue();
        // At or above the maximum nothing happens; otherwise the value rises by one, so 4 becomes
        // 5, which is clamped and written, and no analytics event is sent until onReleased.
        if (newGain >= getMaxValue()) {
            return;
        }
        newGain++;
        applyGain(clampGain(newGain));
    }

    @Override
    public void selectInput(ConnectorType value) {
        // The same input is ignored; a new one reloads both trims and shows the one for it. value
        // must not be null, because equals is called on it.
        if (value.equals(input)) {
            Timber.e("InputGainInfoItem ignoring display input request { oldValue: %s, newValue: %s}", input, value);
            return;
        }
        input = value;
        refresh();
    }

    @Override
    public int getMinValue() {
        return audioProcessing.getMinTrim(input);
    }

    @Override
    public void decrease(View view) {
        int oldGain = getValue();
        // Mirrors increase: at or below the minimum nothing happens, otherwise the value drops by
        // one, so -3 becomes -4.
        if (oldGain <= getMinValue()) {
            return;
        }
        oldGain--;
        applyGain(clampGain(oldGain));
    }

    @Override
    public int getCurrentValue() {
        return getValue();
    }

    @Override
    public void onReleased() {
        // Reads the trim back from the device rather than using the shown value, then checks
        // whether it lies strictly between the limits.
        byte gain = audioProcessing.getTrim(input);
        boolean gainChanged = gain > getMinValue() && gain < getMaxValue();
        // A gain that stays at a limit is only reported once
        if (atLimit && !gainChanged) {
            // With limits -10 and 10: a release at 10 while atLimit is false sends 10 and sets
            // atLimit; a second release at 10 is skipped; a release at 9 sends 9 and clears
            // atLimit.
            return;
        }
        dispatchGain(gain);
        atLimit = isAtLimit(gain);
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public String getValueText() {
        return String.format(label, getValue());
    }

    @Override
    public void expand() {
        if (!listening) {
            Timber.d("Adding listeners for trim change");
            audioProcessing.addPropertyListener("trim", this);
            listening = true;
        }
    }

    @Override
    public void collapse() {
        if (listening) {
            Timber.d("Removing listeners for trim change");
            audioProcessing.removePropertyListener("trim", this);
            listening = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        if (event.getPropertyName().equals("trim")) {
            if (event instanceof IndexedPropertyChangeEvent) {
                IndexedPropertyChangeEvent indexed = (IndexedPropertyChangeEvent) event;
                int i = indexed.getIndex();

                Timber.d("InputGain received a Trim property change event for index {%s}", i);
                // The event index selects the connector from ChannelMapping's supported list, and
                // the new value arrives as an Integer that is cut to a byte.
                ConnectorType updated = inputSettings.getSupportedConnectors()[i];
                byte value = ((Integer) event.getNewValue()).byteValue();
                // Connectors other than XLR and RCA leave both caches unchanged, though the shown
                // value is still reset from the cache.
                if (updated == ConnectorType.XLR) {
                    xlrGain = value;
                } else if (updated == ConnectorType.RCA) {
                    rcaGain = value;
                }
                setValue((input == ConnectorType.RCA ? rcaGain : xlrGain));
            } else {
                // A non-indexed event names no connector, so both trims are read again.
                refresh();
            }
        }
    }

    @Override
    public void refresh() {
        if (audioProcessing == null) {
            Timber.e("InputGainInfoItem AudioProcessing feature was null when reloading ActiveEQ");
            return;
        }
        // Skips the reload when the feature reports itself not ready for DspSettings, leaving the
        // cached trims as they were.
        if (!audioProcessing.supports(DspSettings.class)) {
            Timber.e("InputGainInfoItem AudioProcessing feature not ready when attempting to reload, ignoring");
            return;
        }
        rcaGain = audioProcessing.getTrim(ConnectorType.RCA);
        xlrGain = audioProcessing.getTrim(ConnectorType.XLR);
        setValue((input == ConnectorType.RCA) ? rcaGain : xlrGain);
    }
}
