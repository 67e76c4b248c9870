package com.tortenor.devicelibrary.firmware2;

public interface OtaListener {

    /**
     * Receives the device MAC as a string.
     */
    void onMacReceived(String deviceMac);

}
