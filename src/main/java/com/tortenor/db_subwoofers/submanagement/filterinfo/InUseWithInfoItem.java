package com.tortenor.db_subwoofers.submanagement.filterinfo;

import android.content.Context;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventAction;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent.EventComponent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxLabels;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.ByteTransfer;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import timber.log.Timber;

import java.beans.PropertyChangeEvent;
import java.util.Set;

/**
 * Shows which subwoofer filter is in use. The value is a filter id, and id 0 is special: it is
 * always reapplied, it requests bytes instead of sending coefficients, and it does not count as an
 * active filter.
 */
public class InUseWithInfoItem extends AbstractItemModel<Integer>
        implements OutOfBoxLabels {

    /** The selected filter from the current subwoofer selection. */
    private InUseWithItem  selectedFilter;

    /** The message to represent no item state. */
    private final String                         emptyTitle;
    /** Helper to access device specific settings in SharedPreferences. */
    private final SharedPreferencesHelper        preferences;
    /** Reads the list of known subwoofers. */
    private final InUseWithRepository filterRepository;
    /** The device identifier, stored once the out of box state is left. */
    private final String                         deviceId;
    /** Resolves the model name reported to analytics. */
    private final DeviceMetadata           modelResolver;
    /** The analyticsManager that will receive events from this component. */
    private final AnalyticsManager               settingsSender;
    private final Device                         featureProvider;
    private final ByteTransfer                           filterCoefficients;
    private boolean                                      outOfBox;
    private String                                       subwooferName;

    public InUseWithInfoItem(final String id,
                             final Context context,
                             final Device deviceConnection,
                             final ItemActionListener callbacks,
                             final SharedPreferencesHelper preferences,
                             DeviceMetadata modelResolver,
                             final AnalyticsManager analyticsManager) {
        super(id, AppResources.StringResources.cd_in_use_with_section,true, "", callbacks);
        this.emptyTitle = context.getString(AppResources.StringResources.SUB_006_08);
        this.preferences = preferences;
        this.filterRepository = InUseWithRepository.getInstance();
        // This string is the key stored in the first-time-in-use preference set.
        this.deviceId = new DeviceIdentifierParcel(deviceConnection.getIdentifier()).toString();

        this.modelResolver   = modelResolver;
        this.settingsSender      = analyticsManager;
        this.featureProvider = deviceConnection;

        // The set lists device ids that have left the out of box state. A missing set or a missing
        // id means the device is still out of box.
        final Set<String> setInUse = preferences.get("com.tortenor.sub.PREFERENCE_KEY_FIRST_TIME_IN_USE", Set.class);
        outOfBox = setInUse == null || !setInUse.contains(deviceId);
        Timber.d("In use with out of box state %b", outOfBox);

        filterCoefficients = deviceConnection.getImplementation(ByteTransfer.class);
        if (filterCoefficients != null) {
            filterCoefficients.registerTypeListener(ByteTransfer.class, new FeatureCallback<ByteTransfer, Class<ByteTransfer>>() {
                @Override
                public void onComplete(final ByteTransfer target, final Class<ByteTransfer> feature) {
                    // Once prepared, the active filter is read as the current filter id.
                    refresh();
                }
            });
        }


        final DeviceIdentity subIdentity = deviceConnection.getImplementation(DeviceIdentity.class);

        if (subIdentity != null){
            subIdentity.registerTypeListener(DeviceIdentity.class, new FeatureCallback<DeviceIdentity, Class<DeviceIdentity>>() {
                @Override
                public void onComplete(final DeviceIdentity target, final Class<DeviceIdentity> feature) {
                    // subwooferName stays null until identity preparation completes, or for good
                    // if there is no DeviceIdentity. selectFilter() passes it to
                    // getCoefficients().
                    subwooferName = target.getModelName();
                }
            });
        }
    }

    /**
     * Sends an event to the analyticsManager reporting the in use with selection.
     */
    private void sendInUseWithSelection(final InUseWithItem subwoofer) {
        settingsSender.logEvent(new AnalyticsEvent(EventComponent.STEREO_SETTINGS, EventAction.IN_USE_WITH,
                new EventParameter<>(EventParameter.ParameterName.SELECTION, subwoofer.getNameOrDefault("")),
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelResolver.getNameOrDefault(featureProvider, ""))));
    }

    @Override
    public String getFilterDescription() {
        if (selectedFilter == null) {
            return null;
        } else {
            return selectedFilter.getDescription();
        }
    }

    /**
     * Sets the InUseWith to the id passed in and notifies the subwoofer.
     */
    public void selectFilter(final InUseWithItem subwoofer) {
        // The first selection records deviceId under the same key the constructor reads, so later
        // instances start outside the out of box state.
        if (outOfBox) {
            Timber.d("Setting in use with sub to %s", subwoofer.getId());
            //Remember that the user has set the filter feature at least once
            preferences.put("com.tortenor.sub.PREFERENCE_KEY_FIRST_TIME_IN_USE", deviceId, Set.class);
            outOfBox = false;
        }

        final int id = subwoofer.getId();

        // Id 0 is always sent again, even when unchanged. Other ids are sent only when they differ
        // from the current value.
        if (!value.equals(id) || id == 0) {
            setValue(id);
            if (id == 0) {
                // For id 0, bytes are requested from the device rather than coefficients being
                // sent.
                this.filterCoefficients.setActiveFilter(id, null);
            } else {
                this.filterCoefficients.sendFilterCoefficients(subwoofer.getCoefficients(subwooferName), id, null);
            }
        }

        // The analytics event is sent even when the selection did not change.
        sendInUseWithSelection(subwoofer);
    }

    @Override
    public void setValue(Integer value) {
        // value must not be null. A repeated non-zero id is ignored, while 0 always passes so the
        // repository and listeners are reset.
        if (value.equals(this.value) && value != 0) {
            return;
        }

        // Any non-zero id ends the out of box state in memory only. The preference is written only
        // by selectFilter().
        if (value != 0) {
            outOfBox = false;
        }
        this.value = value;

        // While out of box, both the local selection and the repository selection are cleared,
        // whatever the id.
        if (outOfBox) {
            //Guard against using selections before initialisation
            selectedFilter = null;
            filterRepository.setSelected((InUseWithItem) null);
        } else {
            selectedFilter = filterRepository.findById(this.value);
            filterRepository.setSelected(selectedFilter);
        }
        callbacks.notifyChange(this, BindingIds._all);
    }

    @Override
    public String getImageName() {
        if (selectedFilter == null) {
            return null;
        }
        return selectedFilter.getImage();
    }

    /**
     * Returns true if the info item has a selected filter whose id is not 0.
     */
    public boolean hasActiveFilter() {
        // Id 0 counts as no active filter.
        return selectedFilter != null && selectedFilter.getId() != 0;
    }

    /**
     * True while in the out of box state with no filter selected.
     */
    public boolean isOutOfBoxUnset() {
        return outOfBox && selectedFilter == null;
    }


    /**
     * <p> If no filter is selected, the empty title is returned.
     */
    @Override
    public String getValueText() {
        return selectedFilter == null ? emptyTitle : selectedFilter.getName();
    }

    @Override
    public int getViewType() {
        return 6;
    }

    /** Adds this component as a listener to the feature for updates. */
    @Override
    public void expand() {
        if (!selected) {
            Timber.d("Adding listeners for active filter change");
            filterCoefficients.addPropertyListener("activeFilter", this);
            selected = true;
        }
    }

    /** Removes this component as a listener to the feature. */
    @Override
    public void collapse() {
        if (selected) {
            Timber.d("Removing listeners for active filter change");
            filterCoefficients.removePropertyListener("activeFilter", this);
            selected = false;
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event) {
        if (!event.getPropertyName().equals("activeFilter")) {
            return;
        }

        // The new value must be a non-null Integer.
        setValue((Integer)event.getNewValue());
    }

    /**
     * Refreshes the UI by reloading data from the filterCoefficients feature.
     */
    @Override
    public void refresh() {
        if (filterCoefficients == null) {
            Timber.e("%s FilterCoefficients feature was null when reloading InUseWithInfoItem", getClass().getSimpleName());
            return;
        }
        // The active filter is taken as the current filter id.
        final int nextValue = filterCoefficients.getActiveFilter();
        setValue(nextValue);
    }
}
