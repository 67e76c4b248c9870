/*
 * Abstract contract for a calibration engine that is started with a level and string parameters,
 * reports through a ResultListener, applies a byte result confirmed by a Boolean callback, and
 * exposes an integer state.
 */
package com.tortenor.roomeqlib.engine;

import com.tortenor.roomeqlib.results.ResultListener;
import com.tortenor.roomeqlib.results.ValueListener;

import java.util.Map;

public abstract class CalibrationEngine {

    public abstract void reset();

    public abstract void start(float level, Map<String, String> parameters, ResultListener resultListener);

    public abstract void apply(byte[] result, ValueListener<Boolean> callback);

    public abstract int getState();

}
