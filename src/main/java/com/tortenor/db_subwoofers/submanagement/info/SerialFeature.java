package com.tortenor.db_subwoofers.submanagement.info;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeEvent;

import timber.log.Timber;

/**
 * Items displayed in the serial item.
 */
public class SerialFeature extends AbstractItemModel<String> {
    /**
     * The same IdentityInfo as the MAC item; the serial comes from getSerialNumber().
     */
    private final IdentityInfo detailedInfo;

    /**
     * @param title         Title for the item.
     * @param device {@link Device} to obtain device serial.
     */
    public SerialFeature(final String title, final Device device) {
        super(title, AppResources.StringResources.cd_serial_section);
        this.detailedInfo = device.getImplementation(IdentityInfo.class);
        if (detailedInfo != null) {
            detailedInfo.registerTypeListener(IdentityInfo.class, new FeatureCallback<IdentityInfo, Class<IdentityInfo>>() {
                @Override
                public void onComplete(IdentityInfo c, Class<IdentityInfo> key) {
                    // Sets the serial whenever the IdentityInfo type listener fires.
                    setValue(c.getSerialNumber());
                }
            });
        }
    }


    @Override
    public int getViewType() {
        return 0;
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
        // Leaves the previous value in place when the device has no IdentityInfo.
        if (detailedInfo == null) {
            Timber.e("%s DetailedInfo feature was null when reloading serial number", getClass().getSimpleName());
            return;
        }
        setValue(detailedInfo.getSerialNumber());
    }
}
