/*
 * Models one out-of-box setup item whose OutOfBoxType selects every text, icon and accessibility
 * resource it shows, through parallel switches over STEREO, INPUTS and ROOMEQ. The constructor
 * resolves the title once, while the description and button text are resolved from the context
 * each time getValueText or getDescription is called. For INPUTS, construction registers a type
 * listener on the device's channel mapping, and performing the item's action stores the device
 * identifier in shared preferences. The remaining item callbacks are empty, so the item never
 * listens for property changes.
 */
package com.tortenor.db_subwoofers.submanagement.detail.toggle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.tortenor.db_subwoofers.common.models.base.AbstractItemModel;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.ChannelMapping;

import app.logging.AppLogger;

import java.beans.PropertyChangeEvent;
import java.util.Set;

/**
 * This is the model for the out of box feature items
 */
public class OutOfBoxFeature extends AbstractItemModel implements ItemViewModel {

    private final OutOfBoxType type;

    private final String deviceName;

    private final Device device;

    private final Context context;

    private final SharedPreferencesHelper settings;

    public OutOfBoxFeature(final OutOfBoxType type, final Context context, final String deviceName, final Device device,
                           final ItemActionListener navigator, final SharedPreferencesHelper settings) {
        super("", 0, true, "", navigator);
        // Keeps the application context rather than the one passed in, so later resource lookups
        // do not hold on to the caller's context, which may be an activity.
        this.context = context.getApplicationContext();
        this.settings = settings;

        this.deviceName = deviceName;
        this.device = device;
        this.type = type;

        // Runs after context and device are assigned, because resolveTitle reads context and
        // activateInputs reads device; the empty text passed to the base is replaced here, or set
        // to null for a type without a case.
        setText(resolveTitle(type));
        activateInputs(type);
    }

    private void activateInputs(final OutOfBoxType type) {

        // Only INPUTS touches the device here; the other types leave the channel mapping alone.
        if (type == OutOfBoxType.INPUTS) {
            device.getImplementation(ChannelMapping.class).registerTypeListener(ChannelMapping.class, null);
        }
    }

    private void saveConfiguredInputs(final Device device) {
        final DeviceIdentifier deviceId = device.getIdentifier();
        AppLogger.info("setting %s to true for %s", "com.tortenor.sub.PREFERENCE_KEY_CONFIGURED_INPUTS", deviceId);
        // The identifier is stored as the string form of its parcel wrapper, under the same key
        // the log line names, with Set.class passed as the value type.
        final DeviceIdentifierParcel deviceIdParcel = new DeviceIdentifierParcel(deviceId);
        final String stringDeviceId = deviceIdParcel.toString();
        settings.put("com.tortenor.sub.PREFERENCE_KEY_CONFIGURED_INPUTS", stringDeviceId, Set.class);
    }

    /**
     * Maps the type to a title string resource; a type without a case logs a warning and yields
     * null instead of throwing.
     */
    private String resolveTitle(final OutOfBoxType type) {
        int titleResId;
        switch (type) {
            case STEREO: {
                titleResId = AppResources.StringResources.SUB_004_19;
                break;
            }
            case INPUTS: {
                titleResId = AppResources.StringResources.SUB_004_04;
                break;
            }
            case ROOMEQ: {
                titleResId = AppResources.StringResources.SUB_004_15;
                break;
            }
            default:
                AppLogger.warn("Invalid out of box type defined");
                return null;
        }
        return context.getString(titleResId);
    }

    private String resolveDescription(final OutOfBoxType type) {
        String format = null;
        Object[] formatArgs = null;

        switch (type) {
            case STEREO: {
                format = context.getString(AppResources.StringResources.SUB_010_03);
                formatArgs = new Object[]{ deviceName };
                break;
            }
            // INPUTS returns its string as is and skips String.format, since it takes no device
            // name.
            case INPUTS: {
                return context.getString(AppResources.StringResources.SUB_004_22);
            }
            case ROOMEQ: {
                format = context.getString(AppResources.StringResources.SUB_004_23);
                formatArgs = new Object[]{ deviceName };
                break;
            }
            default: {
                AppLogger.warn("Invalid out of box type defined");
                return null;
            }
        }

        // Reached only by STEREO and ROOMEQ, whose resource string is used as a format with
        // deviceName as its single argument.
        return String.format(format, formatArgs);
    }

    /**
     * STEREO and INPUTS share one button label; ROOMEQ has its own.
     */
    private String resolveButtonText(final OutOfBoxType type) {
        int textResId;
        switch (type) {
            case STEREO: {
                textResId = AppResources.StringResources.BTN_18;
                break;
            }
            case INPUTS: {
                textResId = AppResources.StringResources.BTN_18;
                break;
            }
            case ROOMEQ: {
                textResId = AppResources.StringResources.SUB_004_18;
                break;
            }
            default: {
                AppLogger.warn("Invalid out of box type defined");
                return null;
            }
        }
        return context.getString(textResId);
    }

    /**
     * Looked up on each call rather than cached; a type without a case logs a warning and returns
     * null.
     */
    public Drawable resolveIcon() {
        int iconResId;
        switch (type) {
            case STEREO:
                iconResId = AppResources.DrawableResources.icon_oob_stereo_settings;
                break;
            case INPUTS:
                iconResId = AppResources.DrawableResources.icon_oob_inputs;
                break;
            case ROOMEQ:
                iconResId = AppResources.DrawableResources.icon_oob_roomeq;
                break;
            default:
                AppLogger.warn("Unexpected out of box type requested");
                return null;
        }
        return ContextCompat.getDrawable(context, iconResId);
    }

    /**
     * True for INPUTS and ROOMEQ, false only for STEREO.
     */
    public boolean isAdvancedType() {
        return type != OutOfBoxType.STEREO;
    }

    public OutOfBoxType getType() {
        return type;
    }

    @Override
    public int getViewType() {
        return 7;
    }

    /**
     * Returns this type's content-description string resource. The super call runs
     * only for a type without a case.
     */
    @Override
    public int getContentDescriptionResId() {
        switch (type) {
            case STEREO: {
                return AppResources.StringResources.cd_stereo_settings_oob_section;
            }
            case INPUTS: {
                return AppResources.StringResources.cd_inputs_oob_section;
            }
            case ROOMEQ: {
                return AppResources.StringResources.cd_roomeq_oob_section;
            }
        }

        return super.getContentDescriptionResId();
    }

    @Override
    public String getValueText() {
        // The value text is the per-type description, rebuilt from resources each time it is read.
        return resolveDescription(type);
    }

    @Override
    public boolean hasValue() {
        return true;
    }

    /**
     * Expand, collapse, propertyChange and refresh are empty because the item's fields are fixed
     * at construction and there is no device state to subscribe to or reload.
     */
    @Override
    public void expand() {
    }

    @Override
    public void collapse() {
    }

    @Override
    public String getDescription() {
        return resolveButtonText(type);
    }

    @Override
    public void performAction() {
        // The base action runs first; only an INPUTS item then records the device under the
        // configured-inputs preference key.
        super.performAction();
        if (type == OutOfBoxType.INPUTS) {
            saveConfiguredInputs(device);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
    }

    @Override
    public void refresh() {
    }

    public enum OutOfBoxType {
        STEREO, INPUTS, ROOMEQ
    }
}
