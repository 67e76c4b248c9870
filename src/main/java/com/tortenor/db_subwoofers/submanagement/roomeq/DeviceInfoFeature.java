/*
 * Navigation item showing the device name as its text, with an empty value text and the navigator
 * passed to the base.
 */
package com.tortenor.db_subwoofers.submanagement.roomeq;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.submanagement.AppResources.StringResources;

import java.beans.PropertyChangeEvent;

/**
 * This is the model for the device info feature items
 */
public class DeviceInfoFeature extends AbstractItemModel<String> implements ItemViewModel {

    public DeviceInfoFeature(final String devicename, ItemActionListener navigator) {
        super(devicename, StringResources.cd_deviceinfo_section, true, "", navigator);
    }

    @Override
    public int getViewType() {
        return 5;
    }

    @Override
    public String getValueText() {
        return "";
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    /**
     * Expand, collapse, propertyChange and refresh do nothing, so the item never subscribes to the
     * device and its value text stays empty.
     */
    @Override
    public void expand() {
    }

    @Override
    public void collapse() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
    }

    @Override
    public void refresh() {
    }
}
