package com.tortenor.db_subwoofers.roomeq.views;

import com.tortenor.roomeqlib.results.RoomEqError;

/**
 * Implemented by the hosting context; both fragments cast it when attached.
 */
interface RoomEqController {

    void setStage(com.a.a.b.a_2<RoomEqError> request);

    void findDevice(com.a.a.b.b_2<RoomEqError, double[]> featureCallback);

    void requestRoomSample(com.a.a.b.a_2<RoomEqError> request);

    void discardSample(int errorCode);

    void storeCoefficients(com.a.a.b.a_2<RoomEqError> request);

    void clearSampleData();
}
