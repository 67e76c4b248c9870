/*
 * Shows a signal reading from the device's CountProvider as text and, unlike the other info items,
 * keeps it live from construction on. The type listener sets the first value from getCount. The
 * "rssi" property listener, added in the constructor, then replaces it with each new value.
 */
package com.tortenor.db_subwoofers.submanagement.info;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.CountProvider;
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeEvent;

import timber.log.Timber;

public class RssiFeature extends AbstractItemModel<String> implements ItemViewModel {

    private final CountProvider rssiSource;
    private boolean listening;

    public RssiFeature(final String title, final Device device) {
        super(title, AppResources.StringResources.cd_rssi_section);
        rssiSource = device.getImplementation(CountProvider.class);
        if (rssiSource != null) {
            rssiSource.registerTypeListener(CountProvider.class, new FeatureCallback<CountProvider, Class<CountProvider>>() {
                @Override
                public void onComplete(CountProvider c, Class<CountProvider> key) {
                    setValue(String.valueOf(c.getCount()));
                }
            });
            // Listen for RSSI changes regardless of expanded or collapsed state
            expand();
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Final because the constructor calls it, which keeps a subclass override from running on a
     * half-built object.
     */
    @Override
    public final void expand() {
        // The listening flag stops a second registration. collapse clears the flag, and updates
        // then stop until expand runs again.
        if (!listening) {
            Timber.d("Adding listeners for RSSI change");
            rssiSource.addPropertyListener("rssi", this);
            listening = true;
        }
    }


    @Override
    public void collapse() {
        if (listening) {
            Timber.d("Removing listeners for RSSI change");
            rssiSource.removePropertyListener("rssi", this);
            listening = false;
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // String.valueOf turns a null new value into the text "null".
        final String numericText = String.valueOf(evt.getNewValue());
        setValue(numericText);
    }


    /**
     * The value changes only through the type callback and the rssi listener.
     */
    @Override
    public void refresh() {
        // Nothing to reload
    }
}
