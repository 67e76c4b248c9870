/*
 * Drives RoomEqStrategy through its asynchronous callbacks using synthetic 8000 Hz recordings
 * written as little-endian float files. Each call hands over a latched callback object, and the
 * test waits on it for the result. One test checks the error codes for clipped, silent and missing
 * recordings, and that coefficients fail when there is nothing to compute from. The other
 * calibrates on a flat room, adds eight samples with a 45 Hz mode, and then checks the computed
 * frequencies, the byte layout and that a repeated computation gives the same result.
 */
package com.tortenor.roomeqlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.common.util.callbacks.CoefficientsRequest;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.roomeqlib.results.RoomEqError;
import com.tortenor.roomeqlib.strategy.RoomEqStrategy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The room-EQ engine (its stand-in) as RoomEqStrategy drives it, on recordings in the layout
 * DefaultRecorder writes (8000 Hz little-endian float): the sample checks and their error codes, and
 * the correction frequencies and coefficients computed from samples of a room with a mode.
 */
public class RoomEqStrategyTest {

    /**
     * Each test gets a fresh directory, so a name such as missing.pcm never exists unless a test
     * writes it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every recording here is 4 * RATE = 32000 samples.
     */
    private static final int RATE = 8000;

    /** 4 s of tones 20-200 Hz (1 Hz apart, fixed phases) with a resonance at modeHz, at the given RMS. */
    private static float[] room(double modeHz, double modeDb, double rms, long seed) {
        Random random = new Random(seed);
        double[] x = new double[4 * RATE];
        for (int f = 20; f <= 200; f++) {
            double phase = random.nextDouble() * 2 * Math.PI;
            // Detune is zero at the mode and grows on a ratio scale: for a 45 Hz mode, f = 90
            // gives 2 - 0.5 = 1.5.
            double detune = f / modeHz - modeHz / f;
            // At the mode the gain is 10^(modeDb/20), about 2.82 for 9 dB. At detune 1.5 it is 1 +
            // 1.82/57.25, about 1.03. With modeDb 0 every tone gets gain 1, which gives a flat
            // room.
            double boost = 1 + (Math.pow(10, modeDb / 20) - 1) / (1 + 25 * detune * detune);
            for (int i = 0; i < x.length; i++) {
                x[i] += boost * Math.cos(2 * Math.PI * f * i / RATE + phase);
            }
        }
        double energy = 0;
        for (double v : x) energy += v * v;
        // Rescales the sum so its RMS equals rms. The clamp below only bites where a peak would
        // pass full scale.
        double scale = rms / Math.sqrt(energy / x.length);
        float[] out = new float[x.length];
        for (int i = 0; i < x.length; i++) out[i] = (float) Math.max(-1, Math.min(1, x[i] * scale));
        return out;
    }

    private String file(String name, float[] samples) throws IOException {
        // Four bytes per sample, little-endian, in the same layout the recorder writes.
        ByteBuffer bytes = ByteBuffer.allocate(samples.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (float s : samples) bytes.putFloat(s);
        File f = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes.array());
        }
        return f.getAbsolutePath();
    }

    /**
     * The latch opens on the first result. A null error means success, and await fails the test if
     * no result arrives within 20 s.
     */
    private static final class Outcome extends ConnectionRequest<RoomEqError> {
        final CountDownLatch done = new CountDownLatch(1);
        RoomEqError error;

        @Override
        public void onResult(RoomEqError error) {
            this.error = error;
            done.countDown();
        }

        RoomEqError await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return error;
        }
    }

    /**
     * Keeps all three results of one calculateCoefficients call for the assertions to read after
     * await.
     */
    private static final class Coefficients extends CoefficientsRequest<RoomEqError, byte[], double[]> {
        final CountDownLatch done = new CountDownLatch(1);
        RoomEqError error;
        byte[] bytes;
        double[] frequencies;

        @Override
        public void onComplete(RoomEqError error, byte[] bytes, double[] frequencies) {
            this.error = error;
            this.bytes = bytes;
            this.frequencies = frequencies;
            done.countDown();
        }

        Coefficients await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private RoomEqError calibrate(RoomEqStrategy strategy, String path) throws InterruptedException {
        Outcome outcome = new Outcome();
        // Every calibration in these tests uses the same fixed arguments, so only the recording
        // differs.
        strategy.calibrateMicrophone(path, 1, 3.0, 3.9, 0.1f, outcome);
        return outcome.await();
    }

    private RoomEqError sample(RoomEqStrategy strategy, String path) throws InterruptedException {
        Outcome outcome = new Outcome();
        strategy.addSample(path, 1, 3.9, 0.1f, outcome);
        return outcome.await();
    }

    @Test
    public void badRecordingsAreReportedWithTheirCodes() throws Exception {
        RoomEqStrategy strategy = new RoomEqStrategy();
        float[] loud = room(45, 8, 0.1, 1);
        // Setting every 100th sample to 1f puts about 320 samples at full scale, which must be
        // reported as code 1.
        for (int i = 0; i < loud.length; i += 100) loud[i] = 1f; // peaks at full scale
        assertEquals(1, calibrate(strategy, file("clipped.pcm", loud)).getCode());
        // An all-zero buffer is reported as code 2, and a path that was never written as code 7,
        // both from calibration and from addSample.
        assertEquals(2, calibrate(strategy, file("silent.pcm", new float[4 * RATE])).getCode());
        assertEquals(7, calibrate(strategy, new File(folder.getRoot(), "missing.pcm").getPath()).getCode());
        assertEquals(7, sample(strategy, new File(folder.getRoot(), "missing.pcm").getPath()).getCode());

        // without a good near-field calibration and room samples there is nothing to compute from
        Coefficients none = new Coefficients();
        // Every calibration above failed, so the strategy holds nothing to compute from.
        strategy.calculateCoefficients(none);
        assertNotNull(none.await().error);
        assertNull(none.bytes);
    }

    @Test
    public void correctionFrequenciesComeFromTheRoom() throws Exception {
        RoomEqStrategy strategy = new RoomEqStrategy();
        // The flat room is the near-field reference. Success is reported as a null error.
        assertNull(calibrate(strategy, file("nearfield.pcm", room(45, 0, 0.1, 2))));
        for (int n = 0; n < 8; n++) {
            // Seeds 10 to 17 give each sample different phases but the same 9 dB mode at 45 Hz.
            assertNull(sample(strategy, file("sample" + n + ".pcm", room(45, 9, 0.1, 10 + n))));
        }
        Coefficients result = new Coefficients();
        strategy.calculateCoefficients(result);
        result.await();
        assertNull(result.error);
        assertTrue(result.frequencies.length >= 1 && result.frequencies.length <= 4);
        boolean mode = false;
        for (double f : result.frequencies) {
            assertTrue(f >= 20 && f <= 160);
            // Allows 3 Hz either side of 45 Hz.
            mode |= Math.abs(f - 45) <= 3;
        }
        assertTrue("45 Hz mode among " + java.util.Arrays.toString(result.frequencies), mode);
        // five 32-bit coefficients per frequency; the first filter cuts: b0 below 1.0 (8.24)
        assertEquals(result.frequencies.length * 20, result.bytes.length);
        // ByteBuffer reads big-endian by default. The value 1 << 24 is 1.0 in 8.24 fixed point.
        assertTrue(ByteBuffer.wrap(result.bytes).getInt() < (1 << 24));

        // the same samples give the same answer; a new strategy starts empty
        Coefficients again = new Coefficients();
        strategy.calculateCoefficients(again);
        // A second computation on the same strategy must give identical bytes.
        assertArrayEquals(result.bytes, again.await().bytes);
        Coefficients fresh = new Coefficients();
        // A new strategy has no calibration or samples, so it must report an error.
        new RoomEqStrategy().calculateCoefficients(fresh);
        assertNotNull(fresh.await().error);
    }
}
