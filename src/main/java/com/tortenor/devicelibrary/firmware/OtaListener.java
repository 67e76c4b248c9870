package com.tortenor.devicelibrary.firmware;

public interface OtaListener {

    /**
     * Receives the update stage the commander has moved to.
     */
    void onStageChanged(String stage);

}
