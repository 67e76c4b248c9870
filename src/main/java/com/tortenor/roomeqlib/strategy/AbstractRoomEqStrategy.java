/*
 * Abstract room-EQ strategy whose implementations take recorded sample files for microphone
 * calibration and sample accumulation, compute coefficients from them, and report results and
 * RoomEqError outcomes through callbacks.
 */
package com.tortenor.roomeqlib.strategy;

import com.tortenor.roomeqlib.results.RoomEqError;
import com.common.util.callbacks.CoefficientsRequest;
import com.shared.core.callback.ConnectionRequest;

public abstract class AbstractRoomEqStrategy {

    public abstract int getFilterOrder() ;

    public abstract void calculateCoefficients(CoefficientsRequest<RoomEqError, byte[], double[]> callback);

    public abstract void calibrateMicrophone(String path, double samplingFreq, double preBuffer, double recordingSeconds, float speakerLatency, ConnectionRequest<RoomEqError> callback);

    public abstract void addSample(String path, double samplingFreq, double window, float gain, ConnectionRequest<RoomEqError> callback);

}
