/*
 * Shows the device's MAC address as a read-only item, upper-cased for display. The value comes
 * from IdentityInfo: the type listener sets it once the component is ready, and refresh sets it
 * again on demand. There is no live property listener, so expand, collapse and propertyChange do
 * nothing.
 */
package com.tortenor.db_subwoofers.submanagement.info;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeEvent;
import java.util.Locale;

import timber.log.Timber;

/**
 * Items displayed in the MAC address item.
 */
public class MacAddressFeature extends AbstractItemModel<String> {

    /**
     * The MAC text comes from IdentityInfo.getMacAddress(); null when the device lacks IdentityInfo.
     */
    private final IdentityInfo detailedInfo;

    public MacAddressFeature(final String title, final Device device) {
        super(title, AppResources.StringResources.cd_mac_address_section);
        // With no IdentityInfo, no callback is registered, so the constructor never supplies a
        // value.
        this.detailedInfo = device.getImplementation(IdentityInfo.class);
        if (detailedInfo != null) {
            detailedInfo.registerTypeListener(IdentityInfo.class, new FeatureCallback<IdentityInfo, Class<IdentityInfo>>() {
                @Override
                public void onComplete(IdentityInfo c, Class<IdentityInfo> key) {
                    setValue(c.getMacAddress());
                }
            });
        }
    }


    @Override
    public int getViewType() {
        return 0;
    }


    /**
     * Locale.ENGLISH keeps upper-casing the same under every device locale; under a Turkish
     * locale, for example, a plain toUpperCase would turn i into a dotted capital I.
     */
    @Override
    public String getValueText() {
        // MAC valueText
        return getValue().toUpperCase(Locale.ENGLISH);
    }

    @Override
    public void expand() {
        // No listener for updates
    }

    @Override
    public void collapse() {
        // No listener for updates
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events are ignored
    }


    @Override
    public void refresh() {
        // The previous value stays when no IdentityInfo exists.
        if (detailedInfo == null) {
            Timber.e("%s DetailedInfo feature was null when reloading MAC address", getClass().getSimpleName());
            return;
        }
        setValue(detailedInfo.getMacAddress());
    }
}
