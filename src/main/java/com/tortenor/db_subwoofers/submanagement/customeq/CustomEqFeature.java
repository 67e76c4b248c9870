/*
 * Models one band's gain on the device's crossover control as a stepper item. The constructor
 * looks up the CrossoverControl and loads this band's gain once the component reports ready
 * through its type listener. increase and decrease step the gain by one inside the control's min
 * and max, then update the gain field, the item value and the device, in that order. While
 * expanded, the item follows "gain" property changes, and refresh rereads the gain on demand. The
 * gain field always holds the last value passed to setValue.
 */
package com.tortenor.db_subwoofers.submanagement.customeq;

import android.content.Context;
import android.view.View;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.CrossoverControl;
import com.tortenor.devicelibrary.types.CrossoverFrequency;
import com.device.feature.callback.FeatureCallback;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;

import timber.log.Timber;

/**
 * Custom Eq item.
 */
public class CustomEqFeature extends AbstractItemModel<Byte> implements OutOfBoxView {

    private final String valueFormat;
    private final CrossoverFrequency band;
    /**
     * Null when the device has no CrossoverControl; in that case the constructor registers nothing
     * and refresh returns early.
     */
    private final CrossoverControl customEq;
    private byte gain;

    public CustomEqFeature(final String title,
                           final Context androidContext,
                           final Device device,
                           final CrossoverFrequency band) {
        super(title);
        valueFormat = androidContext.getString(AppResources.StringResources.SUB_004_03);
        this.band = band;
        this.customEq = device.getImplementation(CrossoverControl.class);
        if (customEq != null) {
            // The gain is first read only when the component's type callback fires, so the item
            // gets no value from the constructor itself.
            customEq.registerTypeListener(CrossoverControl.class, new FeatureCallback<CrossoverControl, Class<CrossoverControl>>() {
                @Override
                public void onComplete(CrossoverControl component, Class<CrossoverControl> key) {
                    gain = component.getGain(band);
                    setValue(gain);
                }
            });
        }
    }

    /**
     * Returns the control's upper gain limit, used as the bound in increase.
     */
    @Override
    public int getMaxValue() {
        return customEq.getMaxValue();
    }

    @Override
    public void increase(View view) {
        // Steps from the item value, not from the device. With a max of 6, a value of 5 writes 6
        // to the control, while a value of 6 gives 7 and returns with nothing changed.
        final int newGain = getValue() + 1;
        if (newGain > getMaxValue()) {
            return;
        }

        gain = (byte) newGain;
        setValue(gain);
        customEq.setGain(gain, band);
    }

    @Override
    public int getMinValue() {
        return customEq.getMinValue();
    }

    /**
     * Steps the gain down by one, bounded by getMinValue; with a minimum of -6, a value of
     * -6 stays unchanged.
     */
    @Override
    public void decrease(View view) {
        final int newGain = getValue() - 1;
        if (newGain < getMinValue()) {
            return;
        }

        gain = (byte) newGain;
        setValue(gain);
        customEq.setGain(gain, band);
    }

    @Override
    public int getCurrentValue() {
        return getValue();
    }

    @Override
    public void onReleased() {
        // do nothing
    }

    public CrossoverFrequency getBand() {
        return band;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public String getValueText() {
        return String.format(valueFormat, getValue());
    }

    @Override
    public void expand() {
        // The selected flag stops a second expand from registering the listener twice, and
        // collapse uses the same flag to remove it only once.
        if (!selected) {
            Timber.d("Adding listeners for Custom EQ change");
            customEq.addPropertyListener("gain", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for Custom EQ change");
            customEq.removePropertyListener("gain", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("gain")) {
            if (evt instanceof IndexedPropertyChangeEvent) {
                final IndexedPropertyChangeEvent indexedEvent = (IndexedPropertyChangeEvent) evt;
                final int index = indexedEvent.getIndex();
                Timber.d("Custom EQ info item received a property change event for index {%s}", index);
                // The event index is a position in the control's crossover frequency array. Only
                // an event for this item's band changes the gain; for any other band, setValue
                // below just repeats the cached gain.
                if (customEq.getCrossoverFrequencies()[index] == band) {
                    gain = (Byte) indexedEvent.getNewValue();
                }
            } else {
                Timber.w("Custom EQ info item received a property change event without an index {%s}", evt.toString());
                // Without an index, the changed band is unknown, so the gain is reread from the
                // control.
                gain = customEq.getGain(band);
            }

            setValue(gain);
        }
    }

    @Override
    public void refresh() {
        // The current value stays as it is when the device has no control.
        if (customEq == null) {
            Timber.e("%s CustomEQ feature was null when reloading gain", getClass().getSimpleName());
            return;
        }
        gain = customEq.getGain(band);
        setValue(gain);
    }
}
