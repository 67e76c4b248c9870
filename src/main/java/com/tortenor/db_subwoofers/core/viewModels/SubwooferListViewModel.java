/*
 * Mirrors the device manager's devices into a list screen. Each device with the full interface set
 * gets one SubwooferViewModel, shown through the adapter. Legacy devices go into a single
 * RecoveryViewModel, shown as one recovery cell. Device-manager callbacks and syncDevices both
 * route through getOrCreateDeviceViewModel and handleRecoveryDevice, and the populateDisplay flag,
 * derived from the discoverer's error code, decides whether tracked devices also reach the
 * adapter. setAdapter and setup must run before loadDevices, updateDiscoveryState or any device
 * callback, because those dereference the adapter and discoverer. statusText and deviceFound
 * notify their binding ids when set.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.content.Context;

import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.DeviceFilter;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.core.views.adapters.SubwooferListAdapter;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.Discoverer;
import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SubwooferListViewModel extends ObservableViewModel implements DeviceManager.DeviceManagerListener {

    /**
     * Used for the model name in analytics events and handed to every child view model and to the
     * recovery model, so all of them read one metadata source.
     */
    private final DeviceMetadata metadataProvider;

    /**
     * Holds one entry per full device, matched by Device.equals. Entries survive clearDeviceList,
     * so a later resync can show them again without rebuilding them.
     */
    private final List<SubwooferViewModel> subwooferViewModels;

    private final Context context;
    /**
     * Both texts are resolved once from resources in the constructor; updateStatus only switches
     * between these two strings.
     */
    private final String defaultStatusText;
    private final String errorStatusText;
    private final ResourceHelper resourceProvider;
    /**
     * Created once here and never replaced, so the adapter's recovery cell always refers to this
     * same object.
     */
    private final RecoveryViewModel recoveryViewModel;
    /**
     * Read once from preferences at construction and passed to every SubwooferViewModel created
     * later, so a preference change only takes effect in a new list view model.
     */
    private final boolean showSerialNumber;
    private final boolean showFirmwareUpdate;

    private String statusText;
    /**
     * Null until setAdapter runs; every add, remove and clear path calls it without a check.
     */
    private SubwooferListAdapter adapter;
    private boolean deviceFound;
    /**
     * True when the discoverer last reported no error. While it is false, devices are still
     * tracked but are not added to the adapter.
     */
    private boolean populateDisplay;
    private final AnalyticsManager eventBus;
    /**
     * Both stay null until setup.
     */
    private DeviceManager deviceManager;
    private Discoverer discoverer;

    public SubwooferListViewModel(String stringInstanceName,
                                  Context context,
                                  DeviceMetadata metadataProvider,
                                  SharedPreferencesHelper sharedPreferencesHelper,
                                  ResourceHelper resourceProvider,
                                  AnalyticsManager eventBus) {
        super(stringInstanceName);

        this.metadataProvider = metadataProvider;
        subwooferViewModels = new ArrayList<>();
        populateDisplay = true;
        this.context = context;
        this.defaultStatusText = this.context.getString(AppResources.Strings.SUB_002_01);
        this.errorStatusText = this.context.getString(AppResources.Strings.SUB_002_03);
        this.resourceProvider = resourceProvider;
        // The list starts with the no-error text until a discoverer state is known.
        setStatusText(defaultStatusText);
        recoveryViewModel = new RecoveryViewModel(metadataProvider);
        showSerialNumber = sharedPreferencesHelper.getBoolean("com.tortenor.sub.PREFERENCE_KEY_SHOW_SERIAL_NUMBER", false);

        showFirmwareUpdate = sharedPreferencesHelper.getBoolean("com.tortenor.sub.PREFERENCE_KEY_ALWAYS_SHOW_FIRMWARE_UPDATE", false);
        this.eventBus = eventBus;
    }

    public void setAdapter(SubwooferListAdapter subwooferListAdapter) {
        adapter = subwooferListAdapter;
    }

    public void setup(DeviceManager deviceManager, Discoverer discoverer) {
        this.deviceManager = deviceManager;
        this.discoverer = discoverer;
    }

    /**
     * Pulls the manager's current devices once, so setup has to come first.
     */
    public void loadDevices() {
        syncDevices(deviceManager, discoverer);
    }

    /**
     * Refreshes only the status text from the discoverer's current error, with -1 meaning no
     * error. Unlike onDiscovererStateChanged, it leaves populateDisplay and the list untouched.
     */
    public void updateDiscoveryState() {
        updateStatus(discoverer.getError() == null ? -1 : discoverer.getError().getCode());
    }

    /**
     * Only codes 200, 300 and 400 pick the error text and are logged as warnings; -1 and any other
     * code pick the default text.
     */
    private void updateStatus(int error) {
        String status;
        switch (error) {
            case 200:
            case 400:
            case 300:
                AppLogger.warn("DiscovererStateUpdated - ErrorCode [%s]", error);
                status = errorStatusText;
                break;
            default:
                status = defaultStatusText;
                break;
        }
        setStatusText(status);
    }

    @Override
    public void onStarted(DeviceManager sender) {

    }

    /**
     * Only this callback is synchronized on the list view model. It classifies the device as full,
     * legacy or unusable, and logs an analytics found event for the first two.
     */
    @Override
    public void onDeviceAdded(DeviceManager sender, Device device) {
        synchronized (this) {
            // Full devices are tested first, so a device that passes both filters is treated as a
            // subwoofer rather than a recovery device.
            if (DeviceFilter.isFullDevice(device)) {
                SubwooferViewModel subwooferViewModel = getOrCreateDeviceViewModel(device);
                sendDeviceFoundEvent(subwooferViewModel, device);
            } else if (DeviceFilter.isLegacyDevice(device)) {
                handleRecoveryDevice(device);
                sendRecoveryDeviceFoundEvent(device);
            } else {
                AppLogger.error("DeviceFound but did not contain all required interfaces %s", device);
            }
        }
    }

    /**
     * Handles a device whose interfaces changed. The device is dropped from any role it no longer
     * qualifies for, then reclassified by onDeviceAdded, which logs the found event again. For
     * example, a subwoofer that lost its full interfaces but is still legacy is removed from the
     * list and then placed in the recovery set.
     */
    @Override
    public void onDeviceUpdated(DeviceManager sender, Device device) {
        if (!DeviceFilter.isFullDevice(device) && findDeviceViewModel(device) != null) {
            onDeviceRemoved(sender, device);
        }
        if (!DeviceFilter.isLegacyDevice(device) && isRecoveryDevice(device)) {
            onDeviceRemoved(sender, device);
        }
        onDeviceAdded(sender, device);
    }

    /**
     * Tries the subwoofer list first and falls back to the recovery set only when no view model
     * matched. In that fallback the recovery cell is removed from the adapter whether or not the
     * set held the device. deviceFound turns false only after a real removal leaves both
     * collections empty.
     */
    @Override
    public void onDeviceRemoved(DeviceManager sender, Device device) {
        boolean removedDevice = false;
        SubwooferViewModel subwooferViewModel = findDeviceViewModel(device);
        if (subwooferViewModel != null) {
            // Listeners are detached before the view model is dropped, so the device's features
            // stop calling into it.
            subwooferViewModel.removeListeners();
            subwooferViewModels.remove(subwooferViewModel);
            adapter.removeDevice(subwooferViewModel);
            removedDevice = true;
        }

        if (!removedDevice) {
            // Removes from the live set returned by getDevices, which keeps the recovery model's
            // count in step.
            removedDevice = recoveryViewModel.getDevices().remove(device);
            adapter.removeRecoveryCell();
        }
        if (removedDevice) {
            if (hasNoDevices()) {
                setDeviceFound(false);
            }
        }
    }

    /**
     * A -1 (no error) state resyncs every manager device and re-enables the display. Codes 200 and
     * 400 clear the adapter, and 400 first disconnects a connected subwoofer.
     */
    @Override
    public void onDiscovererStateChanged(DeviceManager sender, Discoverer discoverer) {
        // -1 stands for a discoverer without an error
        int error;
        if (discoverer.getError() == null) {
            error = -1;
        } else {
            error = discoverer.getError().getCode();
        }

        // Any code other than -1 hides newly tracked devices. For example, 300 shows the error
        // text but changes no list content, and devices found afterwards stay off screen until a
        // -1 state arrives.
        populateDisplay = (error == -1);

        boolean shouldDisconnectSubwoofers = false;
        switch (error) {
            // Sets the flag and falls through to 200, so both codes share the clearing step.
            case 400:
                shouldDisconnectSubwoofers = true;
            case 200:
                if (shouldDisconnectSubwoofers) {
                    // The loop stops at the first connected subwoofer, so at most one disconnect
                    // is issued per state change.
                    for (SubwooferViewModel subwooferViewModel : subwooferViewModels) {
                        if (subwooferViewModel.isConnected()) {
                            AppLogger.debug("%s was connected when clearing list, calling disconnect", subwooferViewModel.getName());
                            subwooferViewModel.disconnect();
                            break;
                        }
                    }
                }
                // Clears only the adapter and deviceFound; the view models and the recovery set
                // are kept for a later resync.
                clearDeviceList();
                break;
            case -1: {
                // Re-adds every manager device; getOrCreateDeviceViewModel reuses existing view
                // models rather than rebuilding them.
                syncDevices(sender, discoverer);
                break;
            }
        }
        updateStatus(error);
    }

    /**
     * Classifies every device the manager currently holds, the same way onDeviceAdded does, but
     * logs no analytics events. It recomputes populateDisplay first, so the adds respect the
     * current error state.
     */
    public void syncDevices(DeviceManager sender, Discoverer discoverer) {
        int error;
        if (discoverer.getError() == null) {
            error = -1;
        } else {
            error = discoverer.getError().getCode();
        }

        populateDisplay = (error == -1);
        for (Device device : sender.getDevices()) {
            if (DeviceFilter.isFullDevice(device)) {
                getOrCreateDeviceViewModel(device);
            } else if (DeviceFilter.isLegacyDevice(device)) {
                handleRecoveryDevice(device);
            } else {
                AppLogger.error("DeviceFound but did not contain all required interfaces %s", device);
            }
        }
        updateStatus(error);
    }

    @Override
    public void onStopped(DeviceManager sender) {

    }

    private void sendDeviceFoundEvent(SubwooferViewModel subwooferViewModel, Device device) {
        List<EventParameter> eventParameters = new ArrayList<>();
        eventParameters.add(new EventParameter(EventParameter.ParameterName.PAIRED_COUNT, subwooferViewModel.getPairedDeviceCount()));
        // The byte error mask is widened to int for the event parameter, so a negative byte stays
        // negative.
        eventParameters.add(new EventParameter(EventParameter.ParameterName.ERROR, (int) subwooferViewModel.getErrorMask()));
        eventParameters.add(new EventParameter(EventParameter.ParameterName.RECOVERY, false));
        eventParameters.add(new EventParameter(EventParameter.ParameterName.MODEL, metadataProvider.getNameOrDefault(device, "")));
        eventBus.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.DISCOVERY, AnalyticsEvent.EventAction.DEVICE_FOUND, eventParameters.toArray(new EventParameter[eventParameters.size()])));
    }

    public boolean getDeviceFound() {
        return deviceFound;
    }

    /**
     * Notifies bindings only on an actual change, so repeated adds or clears cause no extra
     * refresh.
     */
    private void setDeviceFound(boolean deviceFound) {
        if (this.deviceFound == deviceFound) {
            return;
        }

        AppLogger.debug("Setting found devices to %b", deviceFound);
        this.deviceFound = deviceFound;
        callbacks.notifyChange(this, BindingIds.deviceFound);
    }

    private void setStatusText(String text) {
        statusText = text;
        callbacks.notifyChange(this, BindingIds.statusText);
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * Detaches and forgets all subwoofer view models and recovery devices, then clears the
     * adapter; populateDisplay keeps its current value.
     */
    public void reset() {
        removeListeners();
        subwooferViewModels.clear();
        recoveryViewModel.clearDevices();
        clearDeviceList();
    }

    public void notifyDeviceViewModels() {
        for (SubwooferViewModel subwooferViewModel : subwooferViewModels) {
            subwooferViewModel.notifyPropertyUpdated();
        }
    }

    /**
     * Each child ignores the call when it is already listening.
     */
    public void addListeners() {
        for (SubwooferViewModel subwooferViewModel : subwooferViewModels) {
            subwooferViewModel.addListeners();
        }
    }

    public void removeListeners() {
        for (SubwooferViewModel subwooferViewModel : subwooferViewModels) {
            subwooferViewModel.removeListeners();
        }
    }

    /**
     * Reuses the view model whose device equals the given one; otherwise it builds one with
     * listeners already attached. In both cases the view model goes to the adapter when
     * populateDisplay is true, so the adapter receives the same view model again on every resync
     * or update.
     */
    private SubwooferViewModel getOrCreateDeviceViewModel(Device device) {
        // Identify the subwoofer view model and if it does not exist create it
        SubwooferViewModel loopSubwooferViewModel = null;
        for (SubwooferViewModel viewModel : subwooferViewModels) {
            if (viewModel.getDevice().equals(device)) {
                loopSubwooferViewModel = viewModel;
                break;
            }
        }

        if (loopSubwooferViewModel == null) {
            loopSubwooferViewModel = new SubwooferViewModel(device, context, metadataProvider, resourceProvider, showSerialNumber, showFirmwareUpdate);
            loopSubwooferViewModel.addListeners();
            subwooferViewModels.add(loopSubwooferViewModel);
        }

        if (populateDisplay) {
            adapter.addDevice(loopSubwooferViewModel);
            setDeviceFound(true);
        } else {
            AppLogger.info("DeviceFound %s will not be displayed as list has been cleared", loopSubwooferViewModel.getName());
        }
        return loopSubwooferViewModel;
    }

    private void sendRecoveryDeviceFoundEvent(Device device) {
        List<EventParameter> eventParameters = new ArrayList<>();
        // Recovery devices report zero paired devices and a zero error, with the recovery flag
        // set.
        eventParameters.add(new EventParameter(EventParameter.ParameterName.PAIRED_COUNT, 0));
        eventParameters.add(new EventParameter(EventParameter.ParameterName.ERROR, 0));
        eventParameters.add(new EventParameter(EventParameter.ParameterName.RECOVERY, true));
        eventParameters.add(new EventParameter(EventParameter.ParameterName.MODEL, metadataProvider.getNameOrDefault(device, "")));
        eventBus.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.DISCOVERY, AnalyticsEvent.EventAction.DEVICE_FOUND, eventParameters.toArray(new EventParameter[eventParameters.size()])));
    }

    private void handleRecoveryDevice(Device device) {
        recoveryViewModel.addRecoveryDevice(device);
        // The recovery cell is set whenever the device is in the set, newly added or not, so a
        // list cleared by an error shows it again on resync. A device without metadata is not
        // added and leaves the display unchanged.
        if (populateDisplay && isRecoveryDevice(device)) {
            adapter.setRecoveryViewModel(recoveryViewModel);
            setDeviceFound(true);
        }
    }

    /**
     * True only when neither subwoofers nor recovery devices are tracked, even if the adapter was
     * cleared earlier.
     */
    private boolean hasNoDevices() {
        return subwooferViewModels.isEmpty() && recoveryViewModel.getDeviceCount() == 0;
    }

    /**
     * Leaves subwooferViewModels and the recovery set intact.
     */
    private void clearDeviceList() {
        adapter.removeAllDevices();
        AppLogger.debug("SubwooferListViewModel clear device list completed, setting found devices boolean to false");
        setDeviceFound(false);
    }

    /**
     * Linear search by Device.equals, the same match getOrCreateDeviceViewModel uses; returns null
     * when the device is absent.
     */
    private SubwooferViewModel findDeviceViewModel(Device device) {
        for (SubwooferViewModel viewModel : subwooferViewModels) {
            if (viewModel.getDevice().equals(device)) {
                return viewModel;
            }
        }
        return null;
    }

    private boolean isRecoveryDevice(Device device) {
        return recoveryViewModel.containsDevice(device);
    }

    /**
     * Logged under the OOB component with only a granted flag; it does not touch device state.
     */
    public void sendLocationPermissionEvent(boolean granted) {
        eventBus.logEvent(
                new AnalyticsEvent(
                        AnalyticsEvent.EventComponent.OOB,
                        AnalyticsEvent.EventAction.LOCATION_PERMISSION_REPROMPT,
                        new EventParameter(EventParameter.ParameterName.GRANTED, granted)
                )
        );
    }

    /**
     * Formats numbers with the default locale, unlike SubwooferViewModel.toString, which uses
     * Locale.ROOT.
     */
    @Override
    public String toString() {
        return String.format(
                Locale.getDefault(),
                "SubwooferListViewModel { deviceCount: %d, recoveryCount: %d, deviceFound: %b, populateDisplay: %b }",
                subwooferViewModels.size(),
                recoveryViewModel.getDeviceCount(),
                deviceFound,
                populateDisplay
        );
    }
}
