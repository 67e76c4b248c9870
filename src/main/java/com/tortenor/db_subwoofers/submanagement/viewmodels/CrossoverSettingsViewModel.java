/*
 * Builds the crossover settings list from four factory-made items (in-use-with, low-pass filter,
 * slope, phase) and switches it between a full view and a reduced view that holds only the
 * in-use-with item. selectFilter drives the switch at runtime from a repository lookup.
 * updateDataReady applies the reduced view when data arrives, if the in-use item reports an unset
 * out-of-box state or an active filter. The filtersEnabled flag records which view is shown: true
 * for the reduced one, false for the full one.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.content.Context;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.filterinfo.InUseWithInfoItem;
import com.tortenor.devicelibrary.Device;

public class CrossoverSettingsViewModel extends InfoItemsViewModel {
  private final ItemViewModel inUseItem;
  private final ItemViewModel lowPassItem;
  private final ItemViewModel slopeItem;
  private final ItemViewModel phaseItem;
  /**
   * True while the list is reduced to the in-use item, false while all four items are shown; the
   * constructor starts it false.
   */
  private boolean filtersEnabled;

  public CrossoverSettingsViewModel(final String name,
      final Context context,
      final Device device,
      final SettingItemFactory itemFactory,
      final ItemActionListener itemActionListener,
      final DataReadyListener dataReadyListener,
      final DeviceMetadata deviceMetadata,
      final AnalyticsManager analyticsManager) {
    super(name, dataReadyListener);

    // Only the in-use item gets the action listener. selectFilter and updateDataReady cast it to
    // InUseWithInfoItem, so the factory must return that type for IN_USE_WITH or those casts throw
    // ClassCastException.
    inUseItem =
        itemFactory.createItem(SettingItemFactory.ItemType.IN_USE_WITH,
            context.getString(AppResources.StringResources.SUB_006_02),
            context,
            device,
            itemActionListener,deviceMetadata,analyticsManager);
    lowPassItem =
        itemFactory.createItem(SettingItemFactory.ItemType.LOW_PASS_FILTER,
            context.getString(AppResources.StringResources.SUB_006_03),
            context,
            device,deviceMetadata,analyticsManager);
    slopeItem =
        itemFactory.createItem(SettingItemFactory.ItemType.SLOPE,
            context.getString(AppResources.StringResources.SUB_006_05),
            context,
            device,deviceMetadata,analyticsManager);
    phaseItem =
        itemFactory.createItem(SettingItemFactory.ItemType.PHASE,
            context.getString(AppResources.StringResources.SUB_006_06),
            context,
            device,deviceMetadata,analyticsManager);

    infoItems.add(inUseItem);
    infoItems.add(lowPassItem);
    infoItems.add(slopeItem);
    infoItems.add(phaseItem);

    filtersEnabled = false;
    checkItemsReady(true);
  }

  private void showDisabledState() {
    filtersEnabled = true;

    // Clearing before re-adding keeps the list free of duplicates and in a fixed order, whatever
    // it held before.
    infoItems.clear();
    infoItems.add(inUseItem);

    infoCallback.refresh();
  }

  private void showAllItems() {
    filtersEnabled = false;

    infoItems.clear();
    infoItems.add(inUseItem);
    infoItems.add(lowPassItem);
    infoItems.add(slopeItem);
    infoItems.add(phaseItem);

    // activateItems runs before refresh, so the re-added filter items are already activated when
    // the view redraws.
    activateItems();
    infoCallback.refresh();
  }

  public void selectFilter(final int filterId) {
    // An unknown id gives null and leaves the selection and the list untouched. Id 0 restores all
    // four items, and any other id hides the filter items; for example, id 3 leaves only the
    // in-use item.
    InUseWithItem item = InUseWithRepository.getInstance().findById(filterId);

    if (item != null) {
      ((InUseWithInfoItem) inUseItem).selectFilter(item);

      if (item.getId() == 0) {
        showAllItems();
      } else {
        showDisabledState();
      }
    }
  }

  @Override
  protected void updateDataReady(boolean hasData) {
    super.updateDataReady(hasData);
    // When hasData is false nothing else changes, and the list built in the constructor stays as
    // it is.
    if (hasData) {
      final InUseWithInfoItem inUseWithInfoItem = ((InUseWithInfoItem) inUseItem);
      if (inUseWithInfoItem.isOutOfBoxUnset() || inUseWithInfoItem.hasActiveFilter()) {
        infoItems.remove(lowPassItem);
        infoItems.remove(slopeItem);
        infoItems.remove(phaseItem);
        filtersEnabled = true;
      }
    }
  }
}
