/*
 * Shows the name of the active filter reported by a device's ByteTransfer feature, with the item
 * value holding that filter's id. The type callback and refresh read the id from the feature.
 * While the item is expanded, "activeFilter" property events update it. getValueText resolves the
 * id to a name through InUseWithRepository.
 */
package com.tortenor.db_subwoofers.submanagement.infoitems;

import android.content.Context;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.ByteTransfer;
import com.device.feature.callback.FeatureCallback;
import timber.log.Timber;

import java.beans.PropertyChangeEvent;

public class StereoSettingsInfoItem extends AbstractItemModel<Integer> implements ItemViewModel {

    private final ByteTransfer filterFeature;
    /**
     * Lookup from a filter id to the item whose name is displayed.
     */
    private final InUseWithRepository filters;

    public StereoSettingsInfoItem(String idAndName, Context context,
                                  Device supplier, InUseWithRepository checkRepository,
                                  ItemActionListener listener) {

        // Hands the BTN_18 button text and the action listener to the superclass along with the id
        // and description resource.
        super(idAndName, AppResources.StringResources.cd_stereo_settings_section, true, context.getString(AppResources.StringResources.BTN_18), listener);

        filters = checkRepository;

        filterFeature = supplier.getImplementation(ByteTransfer.class);
        // Without the feature no callback is registered, and refresh later returns early.
        if (filterFeature != null) {
            filterFeature.registerTypeListener(ByteTransfer.class, new FeatureCallback<ByteTransfer, Class<ByteTransfer>>() {
                @Override
                public void onComplete(ByteTransfer fc, Class<ByteTransfer> type) {
                    refresh();
                }
            });
        }
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    public String getValueText() {
        // An id the repository does not know gives an empty text rather than null.
        InUseWithItem activeFilter = filters.findById(value);
        if (activeFilter == null) {
            return "";
        }
        return activeFilter.getName();
    }

    @Override
    public void expand() {
        // The selected flag keeps the "activeFilter" listener from being added twice, or removed
        // when it was never added.
        if (!selected) {
            Timber.d("Adding listeners for active filter change");
            filterFeature.addPropertyListener("activeFilter", this);
            selected = true;
        }
    }

    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for active filter change");
            filterFeature.removePropertyListener("activeFilter", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("activeFilter")) {
            // The event carries the new filter id, which replaces the value directly without a
            // device read.
            setValue((Integer) event.getNewValue());
        }
    }

    @Override
    public void refresh() {

        // Without the feature, the previous value stays in place.
        if (filterFeature == null) {
            Timber.e("%s FilterCoefficients feature was null when reloading StereoSettingsInfoItemViewModel", this.getClass().getSimpleName());
            return;
        }
        // The value is the feature's active filter id.
        setValue(filterFeature.getActiveFilter());
    }

}
