/*
 * Builds the custom EQ section as five band items, for 20, 28, 40, 56 and 80 Hz, and reports their
 * values to analytics. The constructor adds the bands through the factory and then runs the
 * parent's readiness check, so the ready listener fires once every band has a value.
 * sendFrequencyAnalytics turns each band item into a parameter named after its frequency, appends
 * the model name and logs them all as one frequency event.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.content.Context;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.customeq.CustomEqFeature;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.types.CrossoverFrequency;

import java.util.ArrayList;
import java.util.List;

public class CustomEqViewModel extends InfoItemsViewModel {
    private final AnalyticsManager analytics;
    private final String modelName;

    public CustomEqViewModel(String name, Context context, Device device,
                             SettingItemFactory factory, DataReadyListener readyListener,
                             DeviceMetadata metadata, AnalyticsManager analytics) {
        super(name, readyListener);

        // Read once here, falling back to an empty string when metadata has no name.
        modelName = metadata.getNameOrDefault(device, "");
        this.analytics = analytics;

        // Items are added in ascending frequency, which is both the list order and the order of
        // the band parameters in the analytics event.
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.CUSTOM_EQ,
                context.getString(AppResources.StringResources.SUB_005_02), context, device, CrossoverFrequency.Frequency20HZ));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.CUSTOM_EQ,
                context.getString(AppResources.StringResources.SUB_005_03), context, device, CrossoverFrequency.Frequency28HZ));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.CUSTOM_EQ,
                context.getString(AppResources.StringResources.SUB_005_04), context, device, CrossoverFrequency.Frequency40HZ));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.CUSTOM_EQ,
                context.getString(AppResources.StringResources.SUB_005_05), context, device, CrossoverFrequency.Frequency56HZ));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.CUSTOM_EQ,
                context.getString(AppResources.StringResources.SUB_005_06), context, device, CrossoverFrequency.Frequency80HZ));

        checkItemsReady(true);
    }

    /**
     * Covers only the five bands the constructor creates; any other frequency throws, so a new
     * band needs a case here as well.
     */
    private static EventParameter.ParameterName toParameterName(CrossoverFrequency frequency) {
        switch (frequency) {
            case Frequency20HZ: return EventParameter.ParameterName.HZ_20;
            case Frequency28HZ: return EventParameter.ParameterName.HZ_28;
            case Frequency40HZ: return EventParameter.ParameterName.HZ_40;
            case Frequency56HZ: return EventParameter.ParameterName.HZ_56;
            case Frequency80HZ: return EventParameter.ParameterName.HZ_80;
            default:
                throw new RuntimeException(String.format("Unable to determine analytics value title for { %s }", frequency));
        }
    }

    /**
     * Skips items that are not CustomEqFeature and emits one parameter per band in list order;
     * each band's value must be non-null here because intValue() is called on it.
     */
    private List<EventParameter> collectBandValues() {
        List<EventParameter> params = new ArrayList<>();
        for (ItemViewModel item : infoItems) {
            if (!(item instanceof CustomEqFeature)) {
                continue;
            }
            CustomEqFeature feature = (CustomEqFeature) item;
            EventParameter<Integer> p = new EventParameter<>(toParameterName(feature.getBand()), feature.getValue().intValue());
            params.add(p);
        }
        return params;
    }

    public void sendFrequencyAnalytics() {
        List<EventParameter> params = collectBandValues();
        // This gives six parameters in total, five bands plus the model, with an empty model name
        // used in place of null.
        params.add(new EventParameter<>(EventParameter.ParameterName.MODEL, modelName != null ? modelName : ""));

        analytics.logEvent(new AnalyticsEvent(
                AnalyticsEvent.EventComponent.CUSTOM_EQ,
                AnalyticsEvent.EventAction.FREQUENCY,
                params.toArray(new EventParameter[0])));
    }
}
