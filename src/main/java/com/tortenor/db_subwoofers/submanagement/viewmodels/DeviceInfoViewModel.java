/*
 * Builds the device information section: firmware, signal strength, MAC address and serial number
 * items, each created by the factory with a localized title. It then hands readiness to the
 * parent, which registers callbacks on items still lacking a value and calls the ready listener
 * once all four have one.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.content.Context;

import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.devicelibrary.Device;

public class DeviceInfoViewModel extends InfoItemsViewModel {
    public DeviceInfoViewModel(String name, Context context, Device device,
                               SettingItemFactory factory, DataReadyListener readyListener) {
        super(name, readyListener);

        //Create info items
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.FIRMWARE,
                context.getString(AppResources.StringResources.SUB_003_02), context, device));
        // The order of these calls sets the order of items in infoItems.
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.RSSI,
                context.getString(AppResources.StringResources.SUB_003_03), context, device));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.MAC_ADDRESS,
                context.getString(AppResources.StringResources.SUB_003_04), context, device));
        infoItems.add(factory.createItem(SettingItemFactory.ItemType.SERIAL_NUMBER,
                context.getString(AppResources.StringResources.SUB_003_10), context, device));

        //check whether all items are ready
        checkItemsReady(true);
    }
}
