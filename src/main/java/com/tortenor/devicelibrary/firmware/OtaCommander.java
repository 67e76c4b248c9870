package com.tortenor.devicelibrary.firmware;

import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.components.ObservableDevice;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;

/**
 * OtaCommander.class - Functionality required when sending over the firmware
 */

interface OtaCommander extends ObservableDevice {

    // ================== SETTERS ==================
    void setListener(OtaListener listener);

    /**
     * Each send method below reports its outcome asynchronously as an Integer status through its
     * callback.
     */
    void setDeviceStateListener(CharacteristicListener listener);

    void enterOtaMode();

    void sendCommand(long dw, long address, int length, String secData, ConnectionRequest<Integer> callback);

    void sendData(byte[] data, String checkSum, int rowNumber, ConnectionRequest<Integer> callback);

    /**
     * orientation is passed as given; no form is enforced here.
     */
    void sendFirmwareRow(FirmwareRow resource, String orientation, ConnectionRequest<Integer> callback);

    void sendHexCommand(String hexCommand, ConnectionRequest<Integer> callback);

    void startFirmwareUpgrade(String filePath, ConnectionRequest<Integer> callback);

    void verifyChecksum(String orientation, ConnectionRequest<Integer> callback);



}
