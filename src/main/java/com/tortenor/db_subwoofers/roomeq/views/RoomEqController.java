/*
 * Operations the Room EQ fragments need from their activity, which they cast to this interface in
 * onAttach; each result returns through the callback argument.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import com.tortenor.roomeqlib.results.RoomEqError;

interface RoomEqController {

    void prepareStimulus(com.shared.core.callback.ConnectionRequest<RoomEqError> request);

    void measureRoom(com.device.feature.callback.FeatureCallback<RoomEqError, double[]> featureCallback);

    void requestRoomSample(com.shared.core.callback.ConnectionRequest<RoomEqError> request);

    void discardSample(int errorCode);

    void storeCoefficients(com.shared.core.callback.ConnectionRequest<RoomEqError> request);

    void clearSampleData();
}
