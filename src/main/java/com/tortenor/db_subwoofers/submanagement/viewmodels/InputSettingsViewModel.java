/*
 * Manages a subwoofer's input settings list, whose items depend on the chosen connector and on the
 * input mode read from the connection item. The constructor builds the items, then waits on the
 * device's ChannelMapping feature to pick the starting input, and on ByteTransfer to learn whether
 * the device is connected; both paths end in updateItems. updateItems maps the connection item's
 * position to stereo, LFE or off, reshapes infoItems to match, and posts a refresh through the
 * handler. A property listener on the connection item re-runs updateItems on later changes;
 * setInput, activateItems and deactivateItems attach and detach it.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.content.Context;
import android.databinding.Observable;
import android.os.Handler;

import com.device.feature.callback.FeatureCallback;
import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.submanagement.AppResources.StringResources;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;
import com.tortenor.db_subwoofers.submanagement.detail.action.InputSelector;
import com.tortenor.db_subwoofers.submanagement.detail.InputMode;
import com.tortenor.db_subwoofers.submanagement.infoitems.ConnectionInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.InputGainInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.StereoSettingsInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.SubwooferEqInfoItem;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.ByteTransfer;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;
import app.logging.AppLogger;

import java.util.Set;

public class InputSettingsViewModel extends InfoItemsViewModel {
  private final SettingItemFactory itemFactory;
  private final Device device;
  private final ItemActionListener itemActionListener;
  /**
   * Last input passed to setInput and returned by getInput; it stays null until the ChannelMapping
   * callback or a caller sets it.
   */
  private ConnectorType currentInput;
  private boolean connected;
  private final ConnectionInfoItem connectionItem;
  private final StereoSettingsInfoItem stereoItem;
  private final InputGainInfoItem inputGainItem;
  private final SubwooferEqInfoItem eqItem;
  /**
   * Created lazily by showStereoItems the first time the first-use stereo view is needed, so it
   * can be null before then.
   */
  private OutOfBoxFeature outOfBoxItem;
  private final Handler handler;
  private final Context appContext;

  private final Observable.OnPropertyChangedCallback
      inputChangeListener =
      new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(final Observable sender, final int propertyId) {
          // Changes from other senders, and any that arrive before data is ready, are ignored, so
          // updateItems only reshapes a list that already has data.
          if (sender instanceof ConnectionInfoItem && isDataReady()) {
            updateItems();
          }
        }
      };

  public InputSettingsViewModel(
      final String name,
      final Context context,
      final Device device,
      final SettingItemFactory itemFactory,
      final ItemActionListener itemActionListener,
      final DataReadyListener dataReadyListener,
      final ConnectorType previousInput,
      final Handler handler,
      final DeviceMetadata deviceMetadata,
      final AnalyticsManager analyticsManager) {
    super(name, dataReadyListener);

    // The application context is kept because it is used after construction, to build the
    // out-of-box item and to read shared preferences.
    appContext = context.getApplicationContext();
    this.itemFactory = itemFactory;
    this.device = device;
    this.itemActionListener = itemActionListener;
    this.handler = handler;

    connectionItem =
        (ConnectionInfoItem) itemFactory.createItem(
            SettingItemFactory.ItemType.CONNECTION,
            context.getString(AppResources.Strings.SUB_010_01),
            context,
            device,deviceMetadata,analyticsManager);
    stereoItem =
        (StereoSettingsInfoItem) itemFactory.createItem(
            SettingItemFactory.ItemType.STEREO_SETTINGS,
            context.getString(StringResources.SUB_004_19),
            context,
            device,itemActionListener);
    inputGainItem =
        (InputGainInfoItem) itemFactory.createItem(
            SettingItemFactory.ItemType.INPUT_GAIN,
            context.getString(StringResources.SUB_006_01),
            context,
            device,deviceMetadata,analyticsManager);
    eqItem =
        (SubwooferEqInfoItem) itemFactory.createItem(
            SettingItemFactory.ItemType.SUBWOOFER_EQ,
            context.getString(StringResources.SUB_004_09),
            context,
            device,
            itemActionListener,deviceMetadata,analyticsManager);

    // The list starts with connection, gain and EQ; the stereo and out-of-box items are added only
    // once updateItems sees stereo mode.
    infoItems.add(connectionItem);
    infoItems.add(inputGainItem);
    infoItems.add(eqItem);

    ChannelMapping channelMapping = this.device.getImplementation(ChannelMapping.class);
    // Without a ChannelMapping feature no callback is registered, so this path never calls
    // setInput or checkItemsReady and currentInput stays null.
    if (channelMapping != null) {
      channelMapping.registerTypeListener(
          ChannelMapping.class,
          new FeatureCallback<ChannelMapping, Class<ChannelMapping>>() {
            @Override
            public void onComplete(ChannelMapping channelMapping,
                Class<ChannelMapping> aClass) {
              ChannelMode xlrMode = channelMapping.getChannelMode(ConnectorType.XLR);
              ChannelMode rcaMode = channelMapping.getChannelMode(ConnectorType.RCA);

              ByteTransfer byteTransfer = device.getImplementation(ByteTransfer.class);
              // connected starts false and stays false if the device has no ByteTransfer feature.
              if (byteTransfer != null) {
                byteTransfer.registerTypeListener(ByteTransfer.class, new FeatureCallback<ByteTransfer, Class<ByteTransfer>>() {
                  @Override
                  public void onComplete(ByteTransfer byteTransfer,
                      Class<ByteTransfer> aClass) {
                    // connected is true only when the active filter reads zero.
                    // isFirstTimeInUse returns false while this is false.
                    connected = byteTransfer.getActiveFilter() == 0;
                    updateItems();
                  }
                });
              }

              // Picks the starting input. If previousInput is set, it wins outright. Otherwise,
              // xlrMode OFF with rcaMode anything but OFF gives RCA. rcaMode non-OFF with xlrMode
              // null gives XLR, because the xlrMode == OFF test fails. Both null gives XLR with an
              // error log.
              ConnectorType currentInput;
              if (previousInput == null) {
                AppLogger.debug("No previously selected input");

                if (xlrMode == null && rcaMode == null) {
                  AppLogger.error("Got null inputs when loading the InputSettingsViewModel");
                  currentInput = ConnectorType.XLR;
                } else {
                  AppLogger.info("\nXLR Input was read as : [%s]" +
                      "\nRCA Input was read as : [%s]",xlrMode,rcaMode);

                  if (rcaMode != ChannelMode.OFF && xlrMode == ChannelMode.OFF) {
                    currentInput = ConnectorType.RCA;
                  } else {
                    currentInput = ConnectorType.XLR;
                  }
                }
              } else {
                AppLogger.debug("User previously selected input: %s ", previousInput);
                currentInput = previousInput;
              }

              // setInput runs before checkItemsReady, so the list already matches the chosen input
              // when readiness is checked.
              setInput(currentInput);
              checkItemsReady(true);
            }
          });
    }
  }

  /**
   * LFE mode shows only gain and EQ. The contains checks stop items being added twice, since
   * setInput and updateItems can both call this.
   */
  private void showLfeItems() {
    infoItems.remove(stereoItem);
    infoItems.remove(outOfBoxItem);

    if (!infoItems.contains(inputGainItem)) {
      infoItems.add(inputGainItem);
    }

    if (!infoItems.contains(eqItem)) {
      infoItems.add(eqItem);
    }
  }

  private void showStereoItems() {
    if (!infoItems.contains(inputGainItem)) {
      infoItems.add(inputGainItem);
    }

    if (!infoItems.contains(eqItem)) {
      infoItems.add(eqItem);
    }

    // For a connected device not yet recorded in shared preferences, the out-of-box item takes the
    // stereo item's place; otherwise the stereo item takes its place. Each swap happens only when
    // the incoming item is absent, so repeated calls leave the list unchanged.
    if (isFirstTimeInUse()) {
      if (outOfBoxItem == null) {
        DeviceMetadata deviceMetadata = DeviceMetadata.getInstance(appContext);

        OutOfBoxFeature.OutOfBoxType type = OutOfBoxFeature.OutOfBoxType.STEREO;
        outOfBoxItem =
            (OutOfBoxFeature) this.itemFactory.createItem(
                SettingItemFactory.ItemType.OUT_OF_BOX,
                type,
                appContext,
                device,
                deviceMetadata.getNameOrDefault(device,""),
                itemActionListener);
      }

      if (!infoItems.contains(outOfBoxItem)) {
        infoItems.add(outOfBoxItem);
        infoItems.remove(stereoItem);
      }
    } else {
      if (!infoItems.contains(stereoItem)) {
        infoItems.add(stereoItem);
        infoItems.remove(outOfBoxItem);
      }
    }
  }

  private void hideAllItems() {
    infoItems.remove(stereoItem);
    infoItems.remove(outOfBoxItem);
    infoItems.remove(eqItem);
    infoItems.remove(inputGainItem);
  }

  private boolean isFirstTimeInUse() {
    if (!connected) {
      return false;
    }

    // Looks up the set stored under the first-time key and checks for this device's identifier
    // string. A missing set or an unlisted device counts as first use.
    SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper.init(appContext);

    DeviceIdentifierParcel identifierParcel =
        new DeviceIdentifierParcel(this.device.getIdentifier());
    String deviceIdentifier = identifierParcel.toString();

    // fetch the data
    Set<String> devices = sharedPreferences.get("com.tortenor.sub.PREFERENCE_KEY_FIRST_TIME_IN_USE",
                Set.class);
    return devices == null || !devices.contains(deviceIdentifier);
  }

  @Override
  public void reload() {
    AppLogger.debug("InputSettingViewModel reloading all info items");
    // Once the device is no longer in first use, the stereo out-of-box item is replaced in place,
    // so the stereo item takes its position before the parent reload runs.
    OutOfBoxFeature outOfBoxFeature = findOutOfBoxItem(OutOfBoxFeature.OutOfBoxType.STEREO);

    if (outOfBoxFeature != null && !isFirstTimeInUse()) {
      // Swap the "out of box" item for a stereo item
      int index = infoItems.indexOf(outOfBoxFeature);
      infoItems.set(index, stereoItem);
    }

    super.reload();
  }

  public void setInput(final ConnectorType input) {
    AppLogger.debug("%s setting current input to %s", getClass().getSimpleName(), input);
    currentInput = input;

    showLfeItems();
    // The listener is detached while each InputSelector item receives the input, so changes raised
    // during selection do not trigger updateItems. It is re-attached afterwards and updateItems
    // runs once.
    connectionItem.removeOnPropertyChangedCallback(inputChangeListener);

    for (ItemViewModel infoItem : infoItems) {
      if (infoItem instanceof InputSelector) {
        ((InputSelector) infoItem).selectInput(input);
      }
    }

    connectionItem.addOnPropertyChangedCallback(inputChangeListener);
    updateItems();

    // The null check lets setInput run before any callback has been attached.
    if (infoCallback != null) {
      infoCallback.refresh();
    }
  }

  @Override
  protected void updateDataReady(boolean hasData) {
    // Arriving data re-runs updateItems so the list reflects the connection item's current mode;
    // losing data leaves the list as is.
    super.updateDataReady(hasData);
    if (hasData) {
      updateItems();
    }
  }

  public ConnectorType getInput() {
    return currentInput;
  }

  @Override
  public void activateItems() {
    super.activateItems();

    if (connectionItem != null) {
      // Pairs with deactivateItems, which removes the same listener, so position changes only
      // reshape the list while the items are active.
      connectionItem.addOnPropertyChangedCallback(inputChangeListener);
    }
  }

  @Override
  public void deactivateItems() {
    super.deactivateItems();

    if (connectionItem != null) {
      connectionItem.removeOnPropertyChangedCallback(inputChangeListener);
    }
  }

  void updateItems() {
    // The mode is derived from connectionItem.getCurrentPosition() via InputMode.forPosition. Any other
    // mode logs an error and leaves the items as they are.
    final InputMode inputMode = InputMode.forPosition(connectionItem.getCurrentPosition());

    switch (inputMode) {
      case STEREO:
        showStereoItems();
        break;
      case LFE:
        showLfeItems();
        break;
      case OFF:
        hideAllItems();
        break;
      default:
        AppLogger.error("Unhandled SubwooferInputMode: %s", inputMode);
    }

    // notifyItemsChanged runs for every mode, including the unhandled default branch.
    notifyItemsChanged();
  }

  void notifyItemsChanged() {
    // The refresh is posted rather than called directly, so it runs later on the thread of the
    // handler's looper. infoCallback is checked at that time, not at posting.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (infoCallback != null) {
          infoCallback.refresh();
        }
      }
    });
  }
}
