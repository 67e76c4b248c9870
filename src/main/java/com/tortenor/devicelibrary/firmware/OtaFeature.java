package com.tortenor.devicelibrary.firmware;

import com.tortenor.devicelibrary.components.ObservableDevice;

/**
 * OtaFeature.class - Functionality required when sending over the firmware
 */

interface OtaFeature extends ObservableDevice {

    /**
     * OtaMacReader's implementation disconnects once the enter-OTA write returns.
     */
    void enterOtaMode();
}
