package com.tortenor.roomeqlib;

import android.annotation.SuppressLint;

import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.common.util.callbacks.CoefficientsRequest;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.roomeqlib.engine.CalibrationEngine;
import com.tortenor.roomeqlib.results.ResultListener;
import com.tortenor.roomeqlib.results.RoomEqError;
import com.tortenor.roomeqlib.results.ValueListener;
import com.tortenor.roomeqlib.recorder.Recorder;
import com.tortenor.roomeqlib.storage.RecordingStorage;
import com.tortenor.roomeqlib.strategy.AbstractRoomEqStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Measure the room
 * <p>
 * This plays a stimulus, records the room response and passes the recording to the strategy.
 * Adjusts the gain when a sample is clipped or too quiet.
 */
@SuppressLint("MissingPermission")
public class RoomEqMeasurement {
    private final double stimulusLength = 4;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private AbstractRoomEqStrategy strategy;
    private CalibrationEngine player;
    private Recorder recorder;
    private double maxFrequency;
    private double minFrequency;
    private Map<String, String> parameters;
    private int maxAttempts;
    /**
     * Set only by validateSamples, from the answer to player.apply.
     */
    private boolean validated;
    private float initialGain;
    private float gain;
    private boolean saveFiles;
    private String label;

    /**
     * Counts only the samples accepted without error in measureAndAdjust.
     */
    private int sampleCount;

    // Used for saving a copy of the results for applying to the device
    private byte[] samples;

    /**
     * Errors reported for a sample
     */
    public enum SampleError {
        /**
         * Codes 1 and 2 are the only ones adjustGain reacts to.
         */
        SAMPLE_CLIPPED("flg_err_clipped", 1),
        SAMPLE_QUIET("flg_err_quiet", 2),
        SAMPLE_LATENCY_HIGH("flg_err_latency_high", 3),
        SAMPLE_LATENCY_LOW("flg_err_latency_low", 4),
        SAMPLE_FRF_LOW("flg_err_frf_low", 5);

        public String name;
        private int code;

        SampleError(String name, int code) {
            this.code = code;
            this.name = name;
        }

        /**
         * Returns null for any code that has no matching constant.
         */
        public static SampleError fromCode(int code) {
            for (SampleError e : SampleError.values()) {
                if (e.code == code) {
                    return e;
                }
            }
            return null;
        }
    }


    /**
     * Construct a room measurement process.
     *
     * @param strategy           The strategy to use for this measurement.
     * @param recorderService    The service used for recording the room response
     * @param playbackService    The service used to prepare and play back the stimulus
     * @param lowestFrequency    The lowest frequency of the measurement
     * @param highestFrequency   The highest frequency of the measurement
     * @param minimumSafeGain    The initial gain, which quiet samples will not raise the gain beyond
     * @param productCustomLabel some sort of label to help identify the measurement session
     */
    public RoomEqMeasurement(final AbstractRoomEqStrategy strategy, final Recorder recorderService,
        final CalibrationEngine playbackService, final double lowestFrequency, final double highestFrequency,
        final float minimumSafeGain, final String productCustomLabel) {
        this.strategy = strategy;
        this.player = playbackService;
        this.recorder = recorderService;
        maxFrequency = highestFrequency;
        minFrequency = lowestFrequency;
        parameters = new HashMap<>();
        maxAttempts = strategy.getFilterOrder();
        validated = false;
        // initialGain is kept so resetGain can restore it, and quiet samples stop raising the gain
        // once it is reached.
        initialGain = minimumSafeGain;
        gain = minimumSafeGain;
        sampleCount = 0;
        label = productCustomLabel;
    }

    /**
     * Reset the gain to its initial value
     */
    public void resetGain() {
        logger.debug("Resetting gain from %f to %f", gain, initialGain);
        gain = initialGain;
    }

    /**
     * Play the stimulus, record the room response and use it to calibrate the microphone.
     *
     * @param completion Called with null on success, or with the error.
     */
    public void prepareStimulus(final ConnectionRequest<RoomEqError> completion) {
        if (completion == null) {
            logger.warn("no completion callback");
            return;
        }

        player.start(gain, parameters, new ResultListener<RoomEqError>() {
            @Override
            public void onResult(RoomEqError error) {
                logger.debug("prepareStimulus completion callback");
                // The stimulus could not be prepared: nothing is recorded and the error is passed on.
                if (error != null) {
                    completion.onResult(error);
                    return;
                }

                // record the room response
                recorder.record(stimulusLength, new Recorder.RecordingListener() {
                    @Override
                    public void onRecordingStarted() {
                        logger.debug("onStartRecording callback");
                        player.reset();
                    }

                    @Override
                    public void onRecordingFinished(final String path) {
                        logger.debug("onFinishRecording callback");
                        if (path == null) {
                            // Code 8 is reported when recording produced no file; the gain is left
                            // unchanged.
                            completion.onResult(new RoomEqError(8, ""));
                            return;
                        }

                        strategy.calibrateMicrophone(path, player.getState(), minFrequency, maxFrequency, gain,
                            new ConnectionRequest<RoomEqError>() {
                                @Override
                                public void onResult(RoomEqError error) {
                                    // The row is written before adjustGain so it records the gain
                                    // that produced this recording. Flag 1 marks a calibration
                                    // row, and error code 0 means no error.
                                    if (saveFiles) {
                                        RecordingStorage.appendSessionRow(path, gain, 1,
                                            (error != null ? error.getCode() : 0), label);
                                    } else {
                                        // Without saveFiles, the recording is deleted after the
                                        // strategy has used it. A failed delete is only logged.
                                        if (!new File(path).delete()) {
                                            logger.error("Error deleting file at path: %s", path);
                                        }
                                    }

                                    if (error != null) {
                                        adjustGain(error);
                                    }

                                    // Completion runs after the gain change, so a retry started
                                    // from it uses the adjusted gain.
                                    completion.onResult(error);
                                }
                            });
                    }
                });
            }
        });
    }

    /**
     * Calculate the coefficients from the collected samples.
     *
     * @param completion Called with null and the filter response on success, or with the error.
     */
    public void measureRoom(final FeatureCallback<RoomEqError, double[]> completion) {
        if (completion == null) {
            logger.warn("no completion callback");
            return;
        }

        strategy.calculateCoefficients(new CoefficientsRequest<RoomEqError, byte[], double[]>() {
            @Override
            public void onComplete(RoomEqError error, byte[] coefficients, double[] filterEQ) {
                // Success needs both a null error and coefficients; otherwise samples is cleared
                // and the filter response passed on is null.
                if (error == null && coefficients != null) {
                    if (saveFiles) {
                        RecordingStorage.saveCoefficients(coefficients);
                    }

                    // Kept for validateSamples and cleared on failure, so an older result is never
                    // applied after a failed calculation.
                    samples = coefficients;
                    completion.onComplete(null, filterEQ);
                    return;
                }

                samples = null;
                completion.onComplete(error, null);
            }
        });
    }

    /**
     * Adjust the gain in response to an error
     */
    private void adjustGain(RoomEqError error) {
        int errorCode = error.getCode();
        switch (errorCode) {
            case 2:
                // A quiet sample doubles the gain only while it is below initialGain. For example,
                // with initial 0.8, one clip gives 0.4, a quiet sample brings it back to 0.8, and
                // further quiet samples leave it there.
                if (gain < initialGain) {
                    gain *= 2;
                    logger.debug("Sample quiet, gain increased to %f", gain);
                }
                break;
            case 1:
                // Clipping halves the gain each time, with no lower limit. Any other code leaves
                // the gain unchanged.
                gain /= 2;
                logger.debug("Sample clipped, gain decreased to %f", gain);
                break;
        }
    }

    /**
     * Save files for future analysis
     */
    public void setSaveFiles(boolean saveFiles) {
        this.saveFiles = saveFiles;
        if (saveFiles) {
            // The session file is created each time saving is switched on.
            RecordingStorage.createSessionFile();
        }
    }

    /**
     * Play the stimulus, record the room response and add it to the strategy as a sample.
     * <p>
     * On success the sample count is increased; if the sample has an error, the gain is adjusted.
     * </p>
     *
     * @param completion Called with null on success, or with the error.
     */
    public void measureAndAdjust(final ConnectionRequest<RoomEqError> completion) {
        if (completion == null) {
            logger.warn("no completion callback");
            return;
        }

        player.start(gain, parameters, new ResultListener<RoomEqError>() {
            @Override
            public void onResult(final RoomEqError result) {
                if (result != null) {
                    completion.onResult(result);
                    return;
                }

                // record the room response
                recorder.record(stimulusLength, new Recorder.RecordingListener() {
                    @Override
                    public void onRecordingStarted() {
                        player.reset();
                    }

                    @Override
                    public void onRecordingFinished(String file) {
                        if (file == null) {
                            completion.onResult(new RoomEqError(8, ""));
                            return;
                        }
                        final String path = file;

                        strategy.addSample(path, player.getState(), maxFrequency, gain,
                            new ConnectionRequest<RoomEqError>() {
                                @Override
                                public void onResult(RoomEqError error) {
                                    if (saveFiles) {
                                        // Flag 0 marks this row as a sample, as opposed to 1 for
                                        // calibration.
                                        RecordingStorage.appendSessionRow(path, gain, 0,
                                            (error == null ? 0 : error.getCode()), label);
                                    } else {
                                        if (!new File(path).delete()) {
                                            logger.debug("Error deleting file at path: %s", path);
                                        }
                                    }

                                    // Only error-free samples are counted; an error adjusts the
                                    // gain instead.
                                    if (error == null) {
                                        sampleCount++;
                                    } else {
                                        adjustGain(error);
                                    }

                                    completion.onResult(error);
                                }
                            }
                        );
                    }
                });
            }
        });
    }

    public void validateSamples(final ConnectionRequest<RoomEqError> completion) {
        if (completion == null) {
            logger.warn("no completion callback");
            return;
        }

        // Code 10 is reported until measureRoom has produced coefficients, and again after a
        // failed measureRoom.
        if (this.samples == null) {
            completion.onResult(new RoomEqError(10, ""));
            return;
        }

        player.apply(samples, new ValueListener<Boolean>() {
            @Override
            public void onValue(Boolean value) {
                // validated follows the answer from player.apply, and false is reported as code
                // 11.
                validated = value;
                completion.onResult(value ? null : new RoomEqError(11, ""));
            }
        });
    }
}
