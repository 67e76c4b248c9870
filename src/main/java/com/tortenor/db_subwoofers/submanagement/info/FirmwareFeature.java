package com.tortenor.db_subwoofers.submanagement.info;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.device.feature.callback.FeatureCallback;

import java.beans.PropertyChangeEvent;

import timber.log.Timber;
import com.tortenor.db_subwoofers.submanagement.AppResources;

/**
 * Read-only item that shows the firmware version from DriverInfo.getFirmwareVersion(). It has no live
 * listener and updates only through the type listener or refresh.
 */
public class FirmwareFeature extends AbstractItemModel<String> {
    private final DriverInfo versionInfo;

    public FirmwareFeature(final String title, final Device device) {
        super(title, AppResources.StringResources.cd_firmware_section);
        versionInfo = device.getImplementation(DriverInfo.class);
        if (versionInfo != null) {
            versionInfo.registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo, Class<DriverInfo>>() {
                @Override
                public void onComplete(DriverInfo c, Class<DriverInfo> key) {
                    setValue(c.getFirmwareVersion());
                }
            });
        }
    }


    /**
     * Inner zeros are kept: "1.10.0" stays "1.10.0". "00" becomes "0" because the lookahead needs
     * one digit to remain.
     */
    public static String normalizeVersion(final String value) {
        // Drops a leading v or V and the leading zeros of each dotted part,
        // e.g. "v03.04.07" becomes "3.4.7"
        return value.replaceFirst("^[vV]", "")
                .replaceAll("(^|\\.)0+(?=\\d)", "$1");
    }

    @Override
    public int getViewType() {
        return 0;
    }

    /**
     * Normalizes on every call; the stored value keeps the raw string.
     */
    @Override
    public String getValueText() {
        return normalizeVersion(getValue());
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
        // Does nothing
    }

    @Override
    public void refresh() {
        // Leaves the previous value in place when the device has no DriverInfo.
        if (versionInfo == null) {
            Timber.e("%s Firmware feature was null when reloading version", getClass().getSimpleName());
            return;
        }
        setValue(versionInfo.getFirmwareVersion());
    }
}
