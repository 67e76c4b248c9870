/*
 * Adapts the room EQ calibration engine to a connected device. The device's ToggleControl carries
 * out reset, gain setup, coefficient upload and measurement-mode switching, while its
 * DeviceIdentity supplies a model name that becomes the channel mode returned by getState. Device
 * results arrive through connection callbacks. start re-posts its result to the main thread before
 * notifying the listener, whereas apply answers straight from the callback. Until the identity
 * callback has run, channelMode keeps Java's default of 0.
 */
package com.tortenor.db_subwoofers.roomeq.measurement;

import android.os.Handler;
import android.os.Looper;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.roomeqlib.engine.CalibrationEngine;
import com.tortenor.roomeqlib.results.RoomEqError;
import com.tortenor.roomeqlib.results.ResultListener;
import com.tortenor.roomeqlib.results.ValueListener;

import java.util.Map;

import app.logging.AppLogger;

/**
 * Extends the room eq library's calibration engine, handling the relevant connection calls required by the library.
 */
public class RoomEqMeasurementController extends CalibrationEngine {

    /**
     * Written from the identity callback and read by getState, so its value depends on whether
     * that callback has fired yet.
     */
    private int channelMode;

    private final ToggleControl measurementService;

    public RoomEqMeasurementController(Device device) {
        measurementService = device.getImplementation(ToggleControl.class);
        if (measurementService != null) {
            measurementService.registerTypeListener(ToggleControl.class, null);
        }

        final DeviceIdentity deviceIdentity = device.getImplementation(DeviceIdentity.class);
        if (deviceIdentity != null) {
            deviceIdentity.registerTypeListener(DeviceIdentity.class, new FeatureCallback<DeviceIdentity, Class<DeviceIdentity>>() {
                @Override
                public void onComplete(DeviceIdentity identity, Class<DeviceIdentity> aClass) {
                    String channelId = identity.getModelName();
                    // The model name must be a plain decimal integer such as "3"; otherwise
                    // parseInt throws inside the callback and channelMode keeps its old value.
                    int mappedChannelId = Integer.parseInt(channelId);
                    // A reported value of 5 is treated as 4
                    if(mappedChannelId == 5){
                        mappedChannelId = 4;
                    }
                    // Example: "3" stores 3, while "5" stores 4.
                    channelMode = mappedChannelId;
                }
            });
        }
    }

    @Override
    public void reset() {
        measurementService.reset();
    }

    @Override
    public void start(float gain, Map<String, String> measurementConfig, final ResultListener listener) {
        measurementService.setGain(gain, new ConnectionRequest<ConnectionError>() {
            @Override
            public void onResult(final ConnectionError error) {
                // A handler on the main looper makes the listener run on the main thread, whatever
                // thread delivered the device result.
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On error a log line is written and the listener gets the device's code.
                        if (error != null) {
                            AppLogger.error("Failed to prepare stimulus");
                            listener.onResult(new RoomEqError(error.getCode(), error.getDomain()));
                        } else {
                            // A null result tells the engine that the gain was applied without
                            // error.
                            listener.onResult(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void apply(byte[] coefficients, final ValueListener<Boolean> listener) {
        measurementService.sendCoefficients(coefficients, new ConnectionRequest<ConnectionError>() {
            @Override
            public void onResult(ConnectionError error) {
                // Reports true only when no error came back, and does so on the callback's own
                // thread with no hop to the main thread.
                listener.onValue(error == null);
            }
        });
    }

    public void enterMeasurementMode() {
        AppLogger.info("Entering measurement mode");
        // The null callback means the device's response to this switch is never observed;
        // exitMeasurementMode does the same.
        measurementService.setMeasurementModeEnabled(true,null);
    }

    public void exitMeasurementMode() {
        AppLogger.info("Exiting measurement mode");
        measurementService.setMeasurementModeEnabled(false,null);
    }

    @Override
    public int getState() {
        return this.channelMode;
    }
}
