/*
 * Summarizes the device's channel mode for the XLR and RCA connectors as one formatted line used
 * as the item's value. Both modes are loaded when the channel mapping's type listener completes
 * and on refresh; while the item is expanded, indexed mode change events update one connector at a
 * time. Every path ends in updateSummary, which sets the value only once both modes are known.
 */
package com.tortenor.db_subwoofers.submanagement.roomeq;

import android.content.Context;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.submanagement.AppResources.StringResources;
import com.tortenor.db_subwoofers.submanagement.detail.InputMode;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.device.feature.callback.FeatureCallback;

import app.logging.AppLogger;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;

/**
 * Summary item for the input configuration
 */
public class InputsFeature extends AbstractItemModel<String> implements ItemViewModel {

    private final ChannelMapping inputSettings;

    private final String summaryFormat;

    /**
     * Null until first loaded; the summary waits until both this and xlrInput are set.
     */
    private ChannelMode rcaInput;

    private ChannelMode xlrInput;

    public InputsFeature(final String title, Context context, Device device, ItemActionListener navigator) {
        super(title, StringResources.cd_inputs_section, true, context.getString(StringResources.BTN_18), navigator);

        // associate resource data with the input modes
        InputMode.LFE.setLabel(context.getString(com.tortenor.db_subwoofers.common.AppResources.Strings.SUB_004_08));
        // The labels are set on the InputMode constants themselves, so they are shared by every
        // user of InputMode and reset each time an InputsFeature is built.
        InputMode.OFF.setLabel(context.getString(com.tortenor.db_subwoofers.common.AppResources.Strings.SUB_010_02));
        InputMode.STEREO.setLabel(context.getString(com.tortenor.db_subwoofers.common.AppResources.Strings.SUB_004_07));

        // Format with two arguments, the XLR label first and the RCA label second.
        summaryFormat = context.getString(StringResources.SUB_004_21);

        inputSettings = device.getImplementation(ChannelMapping.class);

        inputSettings.registerTypeListener(ChannelMapping.class, new FeatureCallback<ChannelMapping, Class<ChannelMapping>>() {
            @Override
            public void onComplete(ChannelMapping feature, Class<ChannelMapping> type) {

                AppLogger.info("%s prepared InputSettings feature getting data", InputsFeature.this.getClass().getSimpleName());

                rcaInput = feature.getChannelMode(ConnectorType.RCA);
                xlrInput = feature.getChannelMode(ConnectorType.XLR);
                updateSummary();
            }
        });
    }

    void updateSummary() {

        // While either mode is still null, the previous value is left unchanged.
        if ((xlrInput != null) && (rcaInput != null)) {
            // update the summary feature
            setValue(String.format(summaryFormat, InputMode.getLabel(xlrInput), InputMode.getLabel(rcaInput)));
        }
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public void expand() {

        // The selected flag keeps the mode listener from being added twice, or removed when it was
        // never added.
        if (!selected) {
            AppLogger.info("Adding listeners for input settings change");
            inputSettings.addPropertyListener("mode", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {

        if (selected) {

            AppLogger.info("Removing listeners for input settings change");
            inputSettings.removePropertyListener("mode", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {

        if ("mode".equals(e.getPropertyName())) {

            if (e instanceof IndexedPropertyChangeEvent) {

                final IndexedPropertyChangeEvent index = (IndexedPropertyChangeEvent) e;

                AppLogger.info("Info item input received a property change event for index {%s}", index.getIndex());
                // The event index is a position in the array getSupportedConnectors returns; a
                // connector other than XLR or RCA changes neither field, though the summary is
                // rebuilt anyway.
                final ConnectorType connector = inputSettings.getSupportedConnectors()[index.getIndex()];
                final ChannelMode newVal = (ChannelMode) e.getNewValue();

                if (connector == ConnectorType.XLR) {
                    xlrInput = newVal;

                } else if (connector == ConnectorType.RCA) {
                    rcaInput = newVal;
                }

                updateSummary();
            } else {
                // Without an index the changed connector is unknown, so both modes are reloaded.
                AppLogger.warn("Info item input received a property change event without an index {%s}", e.toString());
                refresh();
            }
        }
    }

    @Override
    public void refresh() {
        // Logs instead of throwing when the mapping is null, leaving both modes and the summary as
        // they were.
        if (inputSettings == null) {
            AppLogger.error("%s InputSettings feature was null when reloading input mode", getClass().getSimpleName());
        } else {
            rcaInput = inputSettings.getChannelMode(ConnectorType.RCA);
            xlrInput = inputSettings.getChannelMode(ConnectorType.XLR);

            updateSummary();
        }
    }
}
