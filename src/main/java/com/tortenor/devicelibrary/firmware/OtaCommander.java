/*
 * Declares the commands a firmware update sends to the device: entering and leaving the
 * bootloader, reporting flash size, sending and verifying rows, and verifying the application
 * checksum. Each command takes the file's checksum type and reports its result as an integer
 * status through a ConnectionRequest. The listener and characteristic listener setters and
 * removeBond complete the contract.
 */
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

    void addCharacteristicListener(CharacteristicListener listener);

    void removeBond();

    void sendVerifyRow(long addressUpper, long addressLower, int arrayId, String checksumType, ConnectionRequest<Integer> callback);

    void sendGetFlashSize(byte[] data, String checksumType, int length, ConnectionRequest<Integer> callback);

    /**
     * checksumType is passed as given; no form is enforced here.
     */
    void sendFirmwareRow(FirmwareRow row, String checksumType, ConnectionRequest<Integer> callback);

    void sendEnterBootloader(String checksumType, ConnectionRequest<Integer> callback);

    void sendVerifyChecksum(String checksumType, ConnectionRequest<Integer> callback);

    void sendExitBootloader(String checksumType, ConnectionRequest<Integer> callback);



}
