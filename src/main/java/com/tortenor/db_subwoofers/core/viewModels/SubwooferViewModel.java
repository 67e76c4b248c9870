/*
 * Presents one subwoofer to the list. The constructor looks up the device's feature
 * implementations and its metadata record once, the getters turn them into bindable values, and
 * propertyChange forwards feature updates as binding notifications. addListeners and
 * removeListeners attach and detach this object on four features, and the owner must pair these
 * calls. Renaming runs through beginRename, rename and cancelRename: pendingRenameName overrides
 * the device name until it is cleared, and the renaming flag suppresses name notifications
 * meanwhile. Each finished rename path ends with a disconnect through the connection feature.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;

import com.tortenor.db_subwoofers.common.utils.DeviceInfo;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.core.views.adapters.SubwooferListAdapter;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.IntReader;
import com.tortenor.devicelibrary.components.KeyedSettings;
import com.tortenor.devicelibrary.components.LevelSource;
import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.common.lib.errors.ConnectionError;
import app.logging.AppLogger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;

public class SubwooferViewModel extends ObservableViewModel implements PropertyChangeListener {

    private final Device device;
    private final Context context;
    private final boolean showSerialNumber;
    /**
     * Makes isFirmwareUpdateAvailable report true without comparing versions, once the error and
     * DriverInfo checks have passed.
     */
    private final boolean alwaysShowFirmwareUpdate;

    /**
     * Each feature is looked up once and may be null when the device lacks it. addListeners,
     * removeListeners, getErrorMask and isNameValid check for null; the other getters and the
     * connection calls assume the feature is present.
     */
    private final KeyedSettings renameFeature;
    private final DeviceIdentity infoFeature;
    private final IntReader pairedDevicesFeature;
    private final DriverInfo firmwareFeature;
    private final LevelSource errorFeature;
    private final AcknowledgedControl connectionFeature;
    private final ResourceHelper resourceProvider;
    private final DeviceMetadata metadataProvider;
    /**
     * Metadata record for this device. refreshDevicePackage replaces it, and the style, image and
     * firmware getters read it.
     */
    private DeviceInfo devicePackage;
    /**
     * Guards addListeners against registering this listener twice.
     */
    private boolean listening;
    private float alpha;
    /**
     * While true, name property changes from the device are dropped so an edit in progress is not
     * overwritten. beginRename sets it, and only cancelRename clears it.
     */
    private boolean renaming;
    /**
     * Name shown by getName while a rename is outstanding. A rename result clears it only when
     * renaming is already false.
     */
    private String pendingRenameName;
    /**
     * Last input accepted by isNameValid or passed to rename; enforceValidName restores it when
     * new input is rejected.
     */
    private String lastValidName;

    public SubwooferViewModel(Device device,
                              Context context,
                              DeviceMetadata metadataProvider,
                              ResourceHelper resourceProvider,
                              boolean showSerialNumber,
                              boolean alwaysShowFirmwareUpdate) {
        super("");
        this.showSerialNumber = showSerialNumber;
        this.alwaysShowFirmwareUpdate = alwaysShowFirmwareUpdate;
        alpha = 1.0f;

        this.metadataProvider = metadataProvider;
        devicePackage = this.metadataProvider.getDeviceInfo(device);
        // Only the application context is kept; it supplies the package name when drawables are
        // resolved.
        this.context = context.getApplicationContext();
        this.device = device;
        this.resourceProvider = resourceProvider;
        renameFeature = device.getImplementation(KeyedSettings.class);
        infoFeature = device.getImplementation(DeviceIdentity.class);
        pendingRenameName = null;
        pairedDevicesFeature =  device.getImplementation(IntReader.class);
        firmwareFeature = device.getImplementation(DriverInfo.class);
        errorFeature = device.getImplementation(LevelSource.class);
        connectionFeature = device.getImplementation(AcknowledgedControl.class);
    }

    /**
     * Registers for paired-count, build-number, error-mask and name changes. A missing feature is
     * logged and skipped, and listening is set even then, so a second call does nothing.
     */
    public void addListeners() {
        if (listening) {
            return;
        }

        if (pairedDevicesFeature == null) {
            AppLogger.error("PairedDevices feature was null when attempting to add PropertyChangeListener");
        } else {
            pairedDevicesFeature.registerTypeListener(IntReader.class, null);
            pairedDevicesFeature.addPropertyListener("pairedDeviceCount", this);
        }
        if (firmwareFeature == null) {
            AppLogger.error("Firmware feature was null when attempting to add PropertyChangeListener");
        } else {
            firmwareFeature.addPropertyListener("buildNumber", this);
        }
        if (errorFeature == null) {
            AppLogger.error("Error feature was null when attempting to add PropertyChangeListener");
        } else {
            errorFeature.registerTypeListener(LevelSource.class, null);
            errorFeature.addPropertyListener("errorMask", this);
        }
        if (infoFeature == null) {
            AppLogger.error("Info feature was null when attempting to add PropertyChangeListener");
        } else {
            infoFeature.registerTypeListener(DeviceIdentity.class, null);
            infoFeature.addPropertyListener("name", this);
        }

        listening = true;
    }

    /**
     * Runs even when not listening; each removal is guarded only against a missing feature.
     */
    public void removeListeners() {
        if (errorFeature != null) {
            errorFeature.removePropertyListener("errorMask", this);
        }
        if (infoFeature != null) {
            infoFeature.removePropertyListener("name", this);
        }
        if (firmwareFeature != null) {
            firmwareFeature.removePropertyListener("buildNumber", this);
        }
        if (pairedDevicesFeature != null) {
            pairedDevicesFeature.removePropertyListener("pairedDeviceCount", this);
        }
        listening = false;
    }

    /**
     * errorMask notifies both error and firmwareUpdateAvailable, because isFirmwareUpdateAvailable
     * returns false while hasError is true. buildNumber also maps to firmwareUpdateAvailable, and
     * unknown properties are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        AppLogger.debug("Subwoofer property change to { name: %s, value %s}", propertyName, event.getNewValue());
        int bindingId;
        android.databinding.PropertyChangeRegistry notifier = this.callbacks;
        if (propertyName.equals("errorMask")) {
            this.callbacks.notifyChange(this, BindingIds.error);
            bindingId = BindingIds.firmwareUpdateAvailable;
        } else if (propertyName.equals("name")) {
            if (renaming) {
                return;
            }
            bindingId = BindingIds.name;
        } else if (propertyName.equals("pairedDeviceCount")) {
            bindingId = BindingIds.pairedDeviceCount;
        } else if (!event.getPropertyName().equals("buildNumber")) {
            return;
        } else {
            bindingId = BindingIds.firmwareUpdateAvailable;
        }
        notifier.notifyChange(this, bindingId);
    }

    public void beginRename() {
        renaming = true;
    }

    /**
     * Alpha is recomputed from getName, so an empty pending or device name dims the cell to 0.3.
     */
    public void cancelRename() {
        renaming = false;
        // Ends the connection through the connection feature; the same call is used
        // by disconnect.
        connectionFeature.disconnect(null);
        updateAlpha(getName());
    }

    public void disconnect() {
        connectionFeature.disconnect(null);
    }

    /**
     * Stores newName as the last valid input first, then ignores it when it matches the current or
     * pending name. Without a rename feature it asks the listener for recovery. Otherwise it waits
     * for the KeyedSettings implementation, renames, and disconnects once the result arrives.
     */
    public void rename(final String newName, final SubwooferListAdapter.SubwooferListener listener) {
        lastValidName = newName;
        AppLogger.debug("Rename update request: %s", newName);
        final String currentName = getName();
        // An unchanged name still goes through cancelRename, so the connection is closed and alpha
        // is updated.
        if (newName.equals(currentName) || newName.equals(pendingRenameName)) {
            AppLogger.debug("Rename request ignored no change in name new: [%s] old: [%s]", newName, currentName);
            cancelRename();
            return;
        }
        if (renameFeature == null) {
            AppLogger.error("Rename implementation unable to handle request: %s", renameFeature);
            if (listener != null) {
                listener.onRecoveryRequested();
            }
            cancelRename();
            return;
        }

        // Set before the asynchronous work, so getName returns the new name immediately while the
        // device is still being renamed.
        pendingRenameName = newName;
        AppLogger.debug("Rename starting implementation %s is ready %b", renameFeature, renameFeature.supports(KeyedSettings.class));
        renameFeature.registerTypeListener(KeyedSettings.class, new FeatureCallback<KeyedSettings, Class<KeyedSettings>>() {
            @Override
            public void onComplete(KeyedSettings implementation, Class<KeyedSettings> protocolType) {
                AppLogger.debug("Rename implementation prepared calling rename");
                implementation.rename(newName, new ConnectionRequest<ConnectionError>() {
                    @Override
                    public void onResult(ConnectionError connectionError) {
                        AppLogger.debug("Rename result {%b} with value {%s} preceding with disconnect", connectionError == null, newName);
                        connectionFeature.disconnect(null);
                        // If cancelRename has already run, getName returns the device's own name
                        // from now on; otherwise the pending name stays.
                        if (!renaming) {
                            pendingRenameName = null;
                        }
                        // Only failures reach the listener, which is null-checked because callers
                        // may pass none; a full rebind then refreshes the shown values.
                        if (connectionError != null) {
                            if (listener != null) {
                                listener.onRecoveryRequested();
                            }
                            AppLogger.error("Rename failed with value %s", newName);
                            callbacks.notifyChange(SubwooferViewModel.this, BindingIds._all);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on each edit. Empty input is left alone, a valid entry becomes the new fallback, and an
     * invalid one is replaced by the last valid name. For example, if "Sub A" was accepted and the
     * next keystroke yields a name that isNameValid rejects, the whole text is reset to "Sub A".
     */
    public void enforceValidName(Editable editable) {
        int length = editable.length();
        if (length > 0) {
            String currentInputName = editable.toString();
            if (isNameValid(currentInputName)) {
                lastValidName = currentInputName;
            } else {
                if (lastValidName != null) {
                    AppLogger.debug("Rename entry of %s invalid reverting change", currentInputName);
                    editable.replace(0, length, lastValidName);
                } else {
                    AppLogger.error("Rename entry of %s invalid no value for revert", currentInputName);
                }
            }
        }
    }

    /**
     * A pending rename name takes priority over the device name; the info feature must be present
     * when no rename is pending.
     */
    public String getName() {
        if (pendingRenameName == null) {
            return infoFeature.getName();
        }
        return pendingRenameName;
    }

    public String getModelName() {
        return metadataProvider.getNameOrDefault(device, "");
    }

    /**
     * False when the device has no rename feature, so enforceValidName then reverts every
     * non-empty entry once a fallback exists.
     */
    public boolean isNameValid(String name) {
        return renameFeature != null && renameFeature.isValidName(name);
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The checks run in order. An error or a missing DriverInfo implementation gives false. The
     * always-show preference then gives true. A missing latest version gives false. Otherwise the
     * latest version must parse as an integer greater than the device build number: "120" against
     * build 118 gives true, "118" gives false, and "1.2.0" fails to parse and gives false.
     */
    public boolean isFirmwareUpdateAvailable() {
        if (hasError()) {
            return false;
        }
        if(!device.hasImplementation(DriverInfo.class))
        {
            return false;
        }
        if(alwaysShowFirmwareUpdate)
        {
            return true;
        }

        String latestVersion = devicePackage.getLatestFirmwareVersion();
        if(latestVersion == null)
        {
            AppLogger.error("Latest firmware was null when attempting to get latest firmware version");
            return false;
        }

        try {
            int intLatestVersion = Integer.parseInt(latestVersion);
            if(intLatestVersion > firmwareFeature.getBuildNumber()) {
                return true;
            }
        }
        catch (NumberFormatException e)
        {
            AppLogger.warn("Unable to convert firmware build number '%s' into an integer,",latestVersion);
            return false;
        }

        return false;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getSerialNumber() {
        return showSerialNumber ? infoFeature.getSerialNumber() : null;
    }

    /**
     * Reads the paired-devices feature without a null check; the list view model calls this for
     * analytics on every found event.
     */
    public int getPairedDeviceCount() {
        return pairedDevicesFeature.getValue();
    }

    /**
     * A missing style falls back to light; any value other than exactly "light" means dark.
     */
    public boolean isLightStyle() {
        String uiStyle = devicePackage.getUiStyle();
        if (uiStyle == null) {
            AppLogger.error("Device Package returned null UI style - defaulting to true");
            return true;
        }
        return "light".equals(uiStyle);
    }

    /**
     * Package-private, and read by the list view model for analytics; returns 0 when the device
     * has no error feature.
     */
    byte getErrorMask() {
        if (errorFeature != null) {
            return errorFeature.getErrorMask();
        }
        return 0;
    }

    public boolean hasError() {
        if (errorFeature != null) {
            byte errorMask = getErrorMask();
            // Only the error levels 1 and 4 count as an error
            if (errorMask == 1 || errorMask == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dims to 0.3 for a null or empty name, otherwise uses full opacity, and notifies only the
     * alpha binding.
     */
    public void updateAlpha(String name) {
        alpha = name == null || name.isEmpty() ? 0.3f : 1.0f;
        callbacks.notifyChange(this, BindingIds.alpha);
    }

    /**
     * This and notifyViewUpdated both request a rebind of every property.
     */
    public void notifyPropertyUpdated() {
        callbacks.notifyChange(this, BindingIds._all);
    }

    public void notifyViewUpdated(){
        callbacks.notifyChange(this,BindingIds._all);
    }

    /**
     * Shows the badged icon when no devices are paired. A count of 0 with the light style gives
     * icon_audio_settings_badged_light, and a count of 2 with the dark style gives
     * icon_audio_settings_dark.
     */
    public Drawable getSettingsIcon() {
        int newIndicatorId = pairedDevicesFeature.getValue() == 0 ? 1 : 0;
        String imageName;
        if (isLightStyle()) {
            imageName = newIndicatorId != 0 ? "icon_audio_settings_badged_light" : "icon_audio_settings_light";
        } else {
            imageName = newIndicatorId != 0 ? "icon_audio_settings_badged_dark" : "icon_audio_settings_dark";
        }
        return resourceProvider.getDrawableByName(imageName, context.getPackageName());
    }

    /**
     * Maps the metadata image name to its matching gradient. A null or unrecognised name falls
     * back to the black gradient, with an error or warning logged.
     */
    public Drawable getMainGradient() {
        String mainImageName = devicePackage.getMainImage();
        String mainGradientName;
        if (mainImageName == null) {
            AppLogger.error("Device Package returned null main image - using default gradient");
            mainGradientName = "device_gradient_black";
        } else {
            switch (mainImageName) {
                case "dbd_white":
                    mainGradientName = "device_gradient_white";
                    break;
                case "dbd_rosenut":
                    mainGradientName = "device_gradient_rosenut";
                    break;
                case "dbd_black":
                    mainGradientName = "device_gradient_black";
                    break;
                default:
                    AppLogger.warn("Unexpected subwoofer image requested: %s, using default gradient", mainImageName);
                    mainGradientName = "device_gradient_black";
                    break;
            }
        }
        return resourceProvider.getDrawableByName(mainGradientName, context.getPackageName());
    }

    /**
     * Unlike getMainGradient, any non-null image name is used as it is; only null falls back to
     * dbd_black.
     */
    public int getMainImageResId() {
        String imageName;
        if (devicePackage.getMainImage() == null) {
            AppLogger.error("Device Package returned null ImageId when attempting to get main image - using default main image");
            imageName = "dbd_black";
        } else {
            imageName = devicePackage.getMainImage();
        }
        return resourceProvider.getDrawableId(imageName, context.getPackageName());
    }

    /**
     * Requires the connection feature, which disconnect and cancelRename also rely on.
     */
    public boolean isConnected() {
        return connectionFeature.isConnected();
    }

    /**
     * Reads live state through getName, isConnected, isFirmwareUpdateAvailable and hasError, so
     * the output reflects the moment of logging.
     */
    @Override
    public String toString() {
        return String.format(
                Locale.ROOT,
                "SubwooferViewModel {name: %s: isConnected: %b, firmwareAvailable: %b, error: %b}",
                getName(),
                isConnected(),
                isFirmwareUpdateAvailable(),
                hasError()
        );
    }

    /**
     * Re-reads the metadata record for this device and rebinds all properties, since the style,
     * image and firmware getters depend on it.
     */
    public void refreshDevicePackage() {
        devicePackage = metadataProvider.getDeviceInfo(device);
        callbacks.notifyChange(this, BindingIds._all);
    }
}
