/*
 * Implements the room-EQ strategy on top of one RoomEQJNI instance, which the constructor
 * initialises once. Each operation runs on a new thread. calibrateMicrophone and addSample first
 * load the recording as little-endian 32-bit floats widened to doubles and then hand them to the
 * native object; calculateCoefficients calls it directly. A non-zero native error code becomes a
 * RoomEqError with an empty message, and success is reported as null. Listeners are called from
 * inside the RoomEQJNI completion callbacks, or from the worker thread when the file cannot be
 * read.
 */
package com.tortenor.roomeqlib.strategy;

import com.tortenor.roomeqlib.results.RoomEqError;
import com.tortenor.roomeqlib.strategy.util.RoomEQJNI;
import com.common.util.callbacks.CoefficientsRequest;
import com.shared.core.callback.ConnectionRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RoomEqStrategy extends AbstractRoomEqStrategy {

    private RoomEQJNI roomEq;

    public RoomEqStrategy() {
        // Passing null makes the other constructor create its own RoomEQJNI.
        this( null);
    }

    public RoomEqStrategy(RoomEQJNI roomEQJNI) {
        roomEq = roomEQJNI != null ? roomEQJNI : new RoomEQJNI();
        roomEq.init();
    }

    /**
     * Reads at most 131072 bytes, which is 32768 floats: a 200000-byte file gives 32768 samples,
     * and a 1002-byte file gives 250, because the float view drops the 2 leftover bytes. Any
     * exception, such as a missing file, leads to null, while an empty file gives an empty array.
     */
    private double[] readSamples(String filename) {
        File f = new File(filename);
        float[] floatArray = null;
        try {
            int len = (int)f.length();
            len = Math.min(131072, len);
            byte[] bytes = new byte[len];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(f));
            try {
                bufferedInputStream.read(bytes, 0, bytes.length);
            } finally {
                bufferedInputStream.close();
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatArray = new float[floatBuffer.capacity()];

            floatBuffer.get(floatArray);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (floatArray == null)
            return null;

        double[] d = new double[floatArray.length];
        for (int i=0; i<floatArray.length; i++)
            d[i] = (double)floatArray[i];

        return d;
    }

    @Override
    public int getFilterOrder() {
        // A fixed order of 8, independent of the native object.
        return 8;
    }

    @Override
    public void calculateCoefficients(final CoefficientsRequest<RoomEqError, byte[], double[]> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                roomEq.calculateCoefficients(new RoomEQJNI.CoefficientsCallback() {
                    @Override
                    public void completion(int error, byte[] coefficents, double[] summation) {
                        // Error 0 means success, so the error argument is null and the
                        // coefficients and summation arrays are passed through as given.
                        callback.onComplete(error != 0 ? new RoomEqError(error, "") : null, coefficents, summation);
                    }
                });
            }
        }).start();
    }

    @Override
    public void calibrateMicrophone(final String path, final double samplingFreq, final double preBuffer, final double recordingSeconds, final float speakerLatency, final ConnectionRequest<RoomEqError> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                double[] samples = readSamples(path);
                if (samples == null) {
                    // Code 7 is set here in Java for unreadable files, before the native object is
                    // called.
                    listener.onResult(new RoomEqError(7, "sample not found"));
                    return;
                }
                roomEq.calibrateMicrophone(samplingFreq, preBuffer, recordingSeconds, speakerLatency, samples, new RoomEQJNI.Callback() {
                    @Override
                    public void completion(int error) {
                        // Error 0 becomes a null result; any other code is wrapped with an empty
                        // message.
                        listener.onResult(error != 0 ? new RoomEqError(error, "") : null);
                    }
                });
            }
        }).start();
    }

    @Override
    public void addSample(final String path, final double samplingFreq, final double window, final float gain, final ConnectionRequest<RoomEqError> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                double[] samples = readSamples(path);
                if (samples == null) {
                    // Same handling as in calibrateMicrophone: an unreadable file is reported with
                    // code 7 and the native object is not called.
                    listener.onResult(new RoomEqError(7, "sample not found"));
                    return;
                }
                roomEq.addSample(samplingFreq, window, gain, samples, new RoomEQJNI.Callback() {
                    @Override
                    public void completion(int error) {
                        listener.onResult(error != 0 ? new RoomEqError(error, "") : null);
                    }
                });
            }
        }).start();
    }
}
