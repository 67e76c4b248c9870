/*
 * Builds the main settings list for one subwoofer and keeps it in line with the device's setup
 * state. The constructor starts a stopwatch and then adds items according to the features the
 * device implements: an input item or its out-of-box placeholder, a RoomEQ item or its out-of-box
 * placeholder, auto-on and auto-off items, and a device-info item. reload swaps placeholders and
 * real items in place, and it also runs whenever the RoomEQ toggle's type listener completes. Once
 * all items first have values, the stopwatch stops, and a connect event with the elapsed seconds,
 * model and firmware version is logged from the driver-info feature's type listener.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.content.Context;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.utils.Stopwatch;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.LevelControl;
import com.tortenor.devicelibrary.components.ToggleControl;

import java.util.Set;
import timber.log.Timber;

public class SubwooferViewModel extends InfoItemsViewModel {
    /**
     * Kept even while the out-of-box item is shown, so reload can put it into that slot; null when
     * the device has no ChannelMapping.
     */
    private final ItemViewModel inputInfoItem;
    /**
     * Both RoomEQ items are created together or not at all, and at most one of them is in
     * infoItems at any time.
     */
    private ItemViewModel roomEqInfoItem;
    private ItemViewModel roomEqOobItem;

    private final ToggleControl roomEqFeature;
    private final Device device;
    private final SharedPreferencesHelper preferenceStore;
    private final Stopwatch analyticsTracker;
    private final AnalyticsManager analytics;
    private final String modelName;

    public SubwooferViewModel(Context context,
                              Device device,
                              String name,
                              SettingItemFactory factory,
                              ItemActionListener listener,
                              DataReadyListener readyListener,
                              RoomEqMetadata roomEqMetadata,
                              SharedPreferencesHelper preferenceStore,
                              DeviceMetadata metadata,
                              AnalyticsManager analytics,
                              Stopwatch tracker) {
        super(name, readyListener);

        analyticsTracker = tracker;
        // Started before any item is built and stopped when all items have values, so the logged
        // duration covers loading the list.
        analyticsTracker.start();

        this.analytics = analytics;
        this.modelName = metadata.getNameOrDefault(device, "");

        // May be null, in which case the RoomEQ out-of-box item is never required.
        roomEqFeature = device.getImplementation(ToggleControl.class);
        if (roomEqFeature != null) {
            // Each completion of this listener reloads the list, which can swap the RoomEQ items.
            roomEqFeature.registerTypeListener(ToggleControl.class, new FeatureCallback<ToggleControl, Class<ToggleControl>>() {
                @Override
                public void onComplete(ToggleControl toggleControl, Class<ToggleControl> aClass) {
                    reload();
                }
            });
        }

        // Both fields must be set before the input check below, which reads them.
        this.preferenceStore = preferenceStore;
        this.device = device;

        // The same name as modelName; used for the out-of-box items and the device-info title.
        final String deviceName = metadata.getNameOrDefault(device, "");

        if (device.hasImplementation(ChannelMapping.class)) {
            inputInfoItem = factory.createItem(SettingItemFactory.ItemType.INPUT,
                    context.getString(AppResources.Strings.SUB_004_04), context, device, listener);
            // A device not found in the stored configured-inputs set gets the out-of-box item in
            // the input's place.
            if (isCurrentDeviceUnconfigured()) {
                infoItems.add(factory.createItem(SettingItemFactory.ItemType.OUT_OF_BOX,
                        OutOfBoxFeature.OutOfBoxType.INPUTS, context, device, deviceName, listener));
            } else {
                infoItems.add(inputInfoItem);
            }
        } else {
            inputInfoItem = null;
        }

        // RoomEQ items exist only when RoomEQ metadata is loaded or the always-show preference is
        // on; both are built so reload can swap them later.
        if (roomEqMetadata.isLoaded() || preferenceStore.get("com.tortenor.sub.PREFERENCE_KEY_ALWAYS_SHOW_ROOM_EQ", Boolean.class)) {
            roomEqInfoItem = factory.createItem(SettingItemFactory.ItemType.ROOM_EQ,
                    context.getString(AppResources.Strings.SUB_004_15), context, device, listener, metadata, analytics);
            roomEqOobItem = factory.createItem(SettingItemFactory.ItemType.OUT_OF_BOX, OutOfBoxFeature.OutOfBoxType.ROOMEQ, context, device, deviceName, listener);

            //check if oob is required
            if (isRoomEqOobRequired()) {
                Timber.d("RoomEQ OOB should be displayed");
                infoItems.add(roomEqOobItem);
            } else {
                Timber.d("RoomEQ info item should be displayed");
                infoItems.add(roomEqInfoItem);
            }
        }

        LevelControl levelControl = device.getImplementation(LevelControl.class);
        if (levelControl != null) {
            // Auto-on needs at least one level, while auto-off is added for any device with a
            // LevelControl.
            if (levelControl.getLevels().length > 0) {
                infoItems.add(factory.createItem(SettingItemFactory.ItemType.AUTO_ON,
                        context.getString(AppResources.Strings.SUB_003_19), context, device, metadata, analytics));
            }
            infoItems.add(factory.createItem(SettingItemFactory.ItemType.AUTO_OFF,
                    context.getString(AppResources.Strings.SUB_003_05), context, device, metadata, analytics));
        }

        infoItems.add(factory.createItem(SettingItemFactory.ItemType.DEVICE_INFO,
            String.format(context.getString(AppResources.Strings.SUB_003_01), deviceName), context, device, listener));

        // The overridden updateDataReady can run from this call, so device and analyticsTracker
        // must already be set, as they are above.
        checkItemsReady(true);
    }

    private void logTuningConnect(double duration, String firmwareVersion) {
        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.EventComponent.AUDIO_TUNING,
                AnalyticsEvent.EventAction.CONNECT,
                new EventParameter<>(EventParameter.ParameterName.DURATION, duration),
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName),
                new EventParameter<>(EventParameter.ParameterName.FIRMWARE_VERSION, firmwareVersion)
        ));
    }

    /**
     * A null stored set means no device is configured. Otherwise the device counts as configured
     * when an entry equals its full identifier string or contains its mac value, so an entry that
     * embeds the MAC within a longer string still matches.
     */
    private boolean isCurrentDeviceUnconfigured() {
        Set<String> configuredDevices = preferenceStore.get("com.tortenor.sub.PREFERENCE_KEY_CONFIGURED_INPUTS", Set.class);
        if (configuredDevices == null) {
            Timber.d("Inputs configured for devices none");
            return true;
        }
        Timber.d("Inputs configured for devices %s", (Object[])configuredDevices.toArray());

        DeviceIdentifier identifier = device.getIdentifier();
        String ident = identifier.toString();
        String mac = identifier.getValue("mac");

        for (String savedDev : configuredDevices) {
            // The null check on mac matters because String.contains throws on a null argument.
            if (savedDev.equals(ident) || (mac != null && savedDev.contains(mac))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Without a RoomEQ toggle the normal info item is shown. Otherwise the out-of-box item is
     * needed while the toggle reports not configured.
     */
    private boolean isRoomEqOobRequired() {
        if(roomEqFeature == null) {
            Timber.e("RoomEQ feature null unable to check status");
            return false;
        }

        boolean muteStatus = roomEqFeature.isConfigured();
        Timber.d("Checking RoomEQ OOB requirements, status: %b", muteStatus);
        return !muteStatus;
    }

    @Override
    public void reload() {
        Timber.d("Reloading - mInfoItems contains [%1$s] items", infoItems.size());

        OutOfBoxFeature removalItem = findOutOfBoxItem(OutOfBoxFeature.OutOfBoxType.INPUTS);
        // The input placeholder is replaced only once the device appears in the configured set;
        // nothing ever swaps it back.
        if (removalItem != null && !isCurrentDeviceUnconfigured()) {
            //replace info item
            infoItems.set(infoItems.indexOf(removalItem), inputInfoItem);
        } else {
            Timber.d("InputInfoItem OOB not removed. {OutOfBoxInfoItem: %s}", removalItem);
        }

        // RoomEQ swaps go either way and keep the list index; if the expected item is absent,
        // nothing changes and only an error is logged.
        if (isRoomEqOobRequired()) {
            if(!infoItems.contains(roomEqInfoItem)) {
                Timber.e("RoomEQ OOB should be displayed but info item not found");
            } else {
                Timber.d("RoomEQ adding OOB cell to list");
                infoItems.set(infoItems.indexOf(roomEqInfoItem), roomEqOobItem);
            }
        } else {
            if(!infoItems.contains(roomEqOobItem)) {
                Timber.e("RoomEQ info item should be displayed but no OOB found");
            } else {
                Timber.d("RoomEQ adding info item to list");
                infoItems.set(infoItems.indexOf(roomEqOobItem), roomEqInfoItem);
            }
        }

        // Runs after the swaps so newly inserted items are refreshed too, provided the list is
        // already ready.
        super.reload();
    }

    @Override
    protected void updateDataReady(boolean ready) {
        // The parent runs first, so bindings and the ready listener are notified before analytics
        // work starts.
        super.updateDataReady(ready);

        if (!ready) {
            return;
        }

        // Without DriverInfo the stopwatch keeps running and no connect event is logged.
        DriverInfo driverInfo = device.getImplementation(DriverInfo.class);
        if (driverInfo == null) {
            Timber.w("Firmware feature was unexpectedly null.");
            return;
        }

        // Stopped before registering, so the duration measures time to readiness rather than time
        // until the firmware version arrives.
        analyticsTracker.stop();
        driverInfo.registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo, Class<DriverInfo>>() {
            @Override
            public void onComplete(DriverInfo driverInfo, Class<DriverInfo> driverInfoClass) {
                logTuningConnect(analyticsTracker.getElapsedSeconds(), driverInfo.getFirmwareVersion());
            }
        });
    }
}
