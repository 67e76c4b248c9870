package com.tortenor.db_subwoofers.submanagement.roomeq;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.CountProvider;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.LevelControl;

import app.logging.AppLogger;

/**
 * Base class for the features backed by a single level control property
 *
 * Holds the device settings and registers and unregisters the property listener
 */
abstract class AutoFeatureBase extends AbstractItemModel<Integer> implements CountProvider, StepperModel, ItemViewModel {

    /**
     * The name of the property used by this feature for publishing state
     */
    private final String propertyName;

    /**
     * Used to adjust the states of the feature
     */
    final LevelControl deviceSettings;

    /**
     * contentDescriptionResId is passed straight to the base. Subclasses pass a string resource.
     */
    AutoFeatureBase(final String name, final int contentDescriptionResId, final Device device, final String propertyName) {
        super(name, contentDescriptionResId, false, "");

        deviceSettings = device.getImplementation(LevelControl.class);

        this.propertyName = propertyName;
    }

    @Override
    public int getCurrentPosition() {
        return getValue();
    }

    @Override
    public int getViewType() {
        return 8;
    }

    /**
     * selected keeps the listener from being added twice. Each collapse removes it once, so expand
     * and collapse calls must pair.
     */
    @Override
    public void expand() {

        if (!selected) {
            AppLogger.info("Adding listeners for { %s } property", propertyName);
            deviceSettings.addPropertyListener(propertyName, this);
            selected = true;
        }
    }

    @Override
    public void collapse() {

        if (selected) {
            AppLogger.info("Removing listeners for { %s } property", propertyName);
            deviceSettings.removePropertyListener(propertyName, this);
            selected = false;
        }
    }
}
