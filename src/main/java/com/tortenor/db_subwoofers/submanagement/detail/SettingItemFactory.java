/*
 * Builds the view model for one settings row from an ItemType. Every public createItem overload
 * forwards to the private ten-argument version and fills the arguments it does not take with null.
 * That version's switch picks the concrete item and passes on only what that item's constructor
 * takes. The factory holds no state, so each call returns a new item, and the caller must pick the
 * overload that carries what the chosen type needs, since nothing checks for missing arguments.
 */
package com.tortenor.db_subwoofers.submanagement.detail;

import android.content.Context;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;
import com.tortenor.db_subwoofers.submanagement.infoitems.ConnectionInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.InputGainInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.StereoSettingsInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.SubwooferEqInfoItem;
import com.tortenor.db_subwoofers.submanagement.filterinfo.InUseWithInfoItem;
import com.tortenor.db_subwoofers.submanagement.filterinfo.LowPassFilterInfoItem;
import com.tortenor.db_subwoofers.submanagement.filterinfo.PhaseInfoItem;
import com.tortenor.db_subwoofers.submanagement.filterinfo.SlopeInfoItem;
import com.tortenor.db_subwoofers.submanagement.customeq.CustomEqFeature;
import com.tortenor.db_subwoofers.submanagement.info.FirmwareFeature;
import com.tortenor.db_subwoofers.submanagement.info.MacAddressFeature;
import com.tortenor.db_subwoofers.submanagement.info.RssiFeature;
import com.tortenor.db_subwoofers.submanagement.info.SerialFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.AutoOffFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.AutoOnFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.DeviceInfoFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.InputsFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.RoomEqFeature;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.types.CrossoverFrequency;
import timber.log.Timber;

public class SettingItemFactory {

    /**
     * Selects which row createItem builds. Every constant except INVALID has a case in the switch;
     * INVALID falls to the default and yields null.
     */
    public enum ItemType {
        INVALID,
        FIRMWARE,
        RSSI,
        MAC_ADDRESS,
        SERIAL_NUMBER,
        AUTO_ON,
        AUTO_OFF,
        ROOM_EQ,
        INPUT,
        CONNECTION,
        INPUT_GAIN,
        SUBWOOFER_EQ,
        CUSTOM_EQ,
        STEREO_SETTINGS,
        IN_USE_WITH,
        SLOPE,
        PHASE,
        LOW_PASS_FILTER,
        DEVICE_INFO,
        OUT_OF_BOX
    }

    /**
     * Carries only the model name and device, which suits types whose constructors need nothing
     * more, such as FIRMWARE, RSSI, MAC_ADDRESS and SERIAL_NUMBER; any other type gets a null
     * listener, metadata and analytics.
     */
    public ItemViewModel createItem(ItemType type, String modelName, Context context, Device device) {
        return createItem(type, modelName, context, device, null, null, null, null, null, null);
    }

    /**
     * Used for OUT_OF_BOX rows: modelName is passed as null, which that case does not read, and
     * the out-of-box type and device name are read only by that case.
     */
    public ItemViewModel createItem(ItemType type, OutOfBoxFeature.OutOfBoxType outOfBoxType, Context context, Device device, String deviceName, ItemActionListener itemActionListener) {
       return createItem(type, null, context, device, itemActionListener, null, outOfBoxType, deviceName, null, null);
    }

    /**
     * Adds only a listener, which matches the arguments taken by INPUT, DEVICE_INFO and
     * STEREO_SETTINGS.
     */
    public ItemViewModel createItem(ItemType type, String modelName, Context context, Device device, ItemActionListener itemActionListener) {
        return createItem(type, modelName, context, device, itemActionListener, null, null, null, null, null);
    }

    /**
     * Adds metadata and analytics without a listener, matching what AUTO_ON, AUTO_OFF, CONNECTION,
     * INPUT_GAIN, PHASE, SLOPE and LOW_PASS_FILTER take.
     */
    public ItemViewModel createItem(ItemType type, String modelName, Context context, Device device, DeviceMetadata deviceMetadata, AnalyticsManager analyticsManager) {
        return createItem(type, modelName, context, device, null, null, null, null, deviceMetadata, analyticsManager);
    }

    /**
     * The crossover frequency is read only by the CUSTOM_EQ case.
     */
    public ItemViewModel createItem(ItemType type, String modelName, Context context, Device device, CrossoverFrequency crossoverFreq) {
        return createItem(type, modelName, context, device, null, crossoverFreq, null, null, null, null);
    }

    /**
     * Carries the listener, metadata and analytics together, as ROOM_EQ, IN_USE_WITH and
     * SUBWOOFER_EQ take all three.
     */
    public ItemViewModel createItem(ItemType type, String modelName, Context context, Device device, ItemActionListener itemActionListener, DeviceMetadata deviceMetadata, AnalyticsManager analyticsManager) {
        return createItem(type, modelName, context, device, itemActionListener, null, null, null, deviceMetadata, analyticsManager);
    }

    /**
     * Dispatches on type. Arguments that a case does not use are ignored, so nulls in them have no
     * effect, but a null type makes the enum switch throw NullPointerException.
     */
    private ItemViewModel createItem(ItemType type,
                                     String modelName,
                                     Context context,
                                     Device device,
                                     ItemActionListener itemActionListener,
                                     CrossoverFrequency crossoverFreq,
                                     OutOfBoxFeature.OutOfBoxType outOfBoxType,
                                     String deviceName,
                                     DeviceMetadata deviceMetadata,
                                     AnalyticsManager analyticsManager) {

        // Assigned in every branch, including null in the default branch, so the single return
        // below covers all cases.
        ItemViewModel item;
        switch (type) {
            case FIRMWARE:
                item = new FirmwareFeature(modelName, device);
                break;
            case RSSI:
                item = new RssiFeature(modelName, device);
                break;
            case MAC_ADDRESS:
                item = new MacAddressFeature(modelName, device);
                break;
            case SERIAL_NUMBER:
                item = new SerialFeature(modelName, device);
                break;
            case ROOM_EQ:
                item = new RoomEqFeature(modelName,
                        context,
                        device,
                        itemActionListener,
                        deviceMetadata,
                        analyticsManager);
                break;
            case CUSTOM_EQ:
                item = new CustomEqFeature(modelName, context, device, crossoverFreq);
                break;
            case STEREO_SETTINGS:
                // Gets the repository through its getInstance accessor instead of taking it from
                // the caller.
                item = new StereoSettingsInfoItem(modelName,
                        context,
                        device,
                        InUseWithRepository.getInstance(),
                        itemActionListener);
                break;
            // Resources are fetched from the context here, so a null context throws before the
            // item is built for AUTO_ON and AUTO_OFF.
            case AUTO_ON:
                item = new AutoOnFeature(modelName,
                        device,
                        context.getResources(),
                        deviceMetadata,
                        analyticsManager);
                break;
            case AUTO_OFF:
                item = new AutoOffFeature(modelName,
                        device,
                        context.getResources(),
                        deviceMetadata,
                        analyticsManager);
                break;
            case INPUT:
                item = new InputsFeature(modelName,
                        context,
                        device,
                        itemActionListener);
                break;
            case OUT_OF_BOX:
                // OUT_OF_BOX and IN_USE_WITH each get a SharedPreferencesHelper from init(context)
                // on every call rather than one held by the factory.
                item = new OutOfBoxFeature(outOfBoxType,
                        context,
                        deviceName,
                        device,
                        itemActionListener,
                        SharedPreferencesHelper.init(context));
                break;
            case DEVICE_INFO:
                // Takes no device or context; only the model name and listener are passed.
                item = new DeviceInfoFeature(modelName, itemActionListener);
                break;
            case IN_USE_WITH:
                item = new InUseWithInfoItem(modelName,
                        context,
                        device,
                        itemActionListener,
                        SharedPreferencesHelper.init(context),
                        deviceMetadata,
                        analyticsManager);
                break;
            case CONNECTION:
                // CONNECTION, INPUT_GAIN, PHASE, SLOPE and LOW_PASS_FILTER share one argument
                // shape (name, context, device, metadata and analytics) with no listener, so their
                // rows get no action callback from here.
                item = new ConnectionInfoItem(modelName,
                        context,
                        device,
                        deviceMetadata,
                        analyticsManager);
                break;
            case INPUT_GAIN:
                item = new InputGainInfoItem(modelName,
                        context,
                        device,
                        deviceMetadata,
                        analyticsManager);
                break;
            case PHASE:
                item = new PhaseInfoItem(modelName,
                        context,
                        device,
                        deviceMetadata,
                        analyticsManager);
                break;
            case SLOPE:
                item = new SlopeInfoItem(modelName,
                        context,
                        device,
                        deviceMetadata,
                        analyticsManager);
                break;
            case LOW_PASS_FILTER:
                item = new LowPassFilterInfoItem(modelName,
                        context,
                        device,
                        deviceMetadata,
                        analyticsManager);
                break;
            case SUBWOOFER_EQ:
                // Unlike the filter-style items above, SUBWOOFER_EQ also takes the listener, so it
                // needs an overload that supplies one.
                item = new SubwooferEqInfoItem(modelName,
                        context,
                        device,
                        itemActionListener,
                        deviceMetadata,
                        analyticsManager);
                break;
            // Reached only by INVALID; logs and returns null, so callers that add the result to a
            // list must check for it.
            default:
                Timber.e("Attempted to create unknown type - %s", type);
                item = null;
        }

        return item;
    }

}
