/*
 * Reads the error mask from a device's LevelSource at construction and turns the two known masks
 * into a headline text plus a detail string resource. reportError sends the same mask, with the
 * device's marketing name, to analytics.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.content.Context;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsEvent;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.analytics.EventParameter;
import com.tortenor.db_subwoofers.common.utils.DeviceInfo;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.ResourceIds.StringResources;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.LevelSource;
import timber.log.Timber;

/**
 * View model to display on-speaker error to the user.
 */
public class DeviceErrorViewModel extends ObservableViewModel {

    /**
     * Stays 0 when the device has no LevelSource, leaving errorResId at 0 and the text at prefix.
     */
    private byte errorMask = 0;
    private int errorResId;
    private final AnalyticsManager eventDispatcher;
    private final String modelName;

    public DeviceErrorViewModel(String prefix,
            Context context,
            Device device,
            AnalyticsManager eventDispatcher,
            DeviceInfo deviceInfo) {
        super(prefix);
        this.eventDispatcher = eventDispatcher;
        // Read before the LevelSource check, so reportError has a model name even for devices
        // without one.
        modelName = deviceInfo.getMarketingName();
        LevelSource level = device.getImplementation(LevelSource.class);
        if (level == null) {
            return;
        }

        errorMask = level.getErrorMask();
        // Only the error masks 1 and 4 have a message for the user.
        switch (errorMask) {
            case 1:
                setText(context.getString(StringResources.ERR_004_01));
                errorResId = StringResources.ERR_004_02;
                break;
            case 4:
                setText(context.getString(StringResources.ERR_009_01));
                errorResId = StringResources.ERR_009_02;
                break;
            default:
                Timber.e("Unknown errorMask: %s", errorMask);
                break;
        }
    }

    /**
     * Stays 0 for any mask other than 1 or 4, so 0 means there is no detail message.
     */
    public int getErrorResId() {
        return errorResId;
    }

    /**
     * Sends the raw mask widened to int, and the widening keeps the sign: a mask byte of 0x80
     * would be logged as -128. It can also be called for unknown masks, including 0.
     */
    public void reportError() {
        eventDispatcher.logEvent(new AnalyticsEvent(AnalyticsEvent.EventComponent.ERROR,
                AnalyticsEvent.EventAction.ERROR_READ,
                new EventParameter<>(EventParameter.ParameterName.MODEL, modelName),
                new EventParameter<>(EventParameter.ParameterName.ERROR, (int) errorMask)
        ));
    }


}
