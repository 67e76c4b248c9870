package com.tortenor.devicelibrary.firmware;

public interface OtaListener {

    /**
     * Receives the device MAC as a string.
     */
    void onMacReceived(String deviceMac);

}
