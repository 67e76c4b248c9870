/*
 * Stand-in for the native room-EQ engine RoomEQJNI, which the first commit calls but does not contain
 * (no native library and no System.loadLibrary anywhere). Plain Java with only the members RoomEqStrategy
 * calls. It works on the samples it is given (mono float at the recorder's 8000 Hz, about -1..1):
 * - each recording is checked: peak of 0.99 or more -> 1 (clipped), RMS under -50 dBFS -> 2 (quiet),
 *   under a quarter of its energy in 20-160 Hz -> 5 (FRF low); the codes RoomEqMeasurement.SampleError maps;
 * - the near-field calibration must pass before room samples are taken; its tolerance (dB) is the least
 *   rise above the band's median level that counts as a room peak;
 * - the power spectra (Welch, Hann, 4096 points) of the accepted room samples, each divided by its gain
 *   squared, are averaged; the correction frequencies are the up to 4 highest peaks of that average in
 *   20-160 Hz (or, if none rises by the tolerance, its highest point);
 * - the coefficients are one peaking biquad (RBJ cookbook, Q 4, cutting the peak's rise, at most 12 dB,
 *   for an assumed 48 kHz DSP) per frequency: b0 b1 b2 a1 a2 as big-endian signed 8.24 fixed point, the
 *   format the gain characteristic uses. calculateCoefficients answers 6 while no calibration or no
 *   room sample was accepted.
 */
package com.tortenor.roomeqlib.strategy.util;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoomEQJNI {

    public interface Callback {
        void completion(int error);
    }

    public interface CoefficientsCallback {
        void completion(int error, byte[] coefficients, double[] frequencies);
    }

    private static final double SAMPLE_RATE = 8000;
    private static final double DSP_RATE = 48000;
    private static final int FFT_SIZE = 4096;
    private static final double LOW = 20, HIGH = 160;
    private static final int MAX_FILTERS = 4;

    private boolean calibrated;
    private double tolerance;
    private double[] sum;
    private int count;

    public RoomEQJNI() {
        init();
    }

    public synchronized void init() {
        calibrated = false;
        tolerance = 3.0;
        sum = null;
        count = 0;
    }

    /** Near-field check; channelMode is not used by this stand-in, calibration (a level offset) changes no peak. */
    public void calibrateMicrophone(double channelMode, double tolerance, double calibration, float gain,
                                    double[] samples, Callback callback) {
        int error = check(samples);
        if (error == 0) {
            synchronized (this) {
                calibrated = true;
                this.tolerance = tolerance;
            }
        }
        callback.completion(error);
    }

    public void addSample(double channelMode, double calibration, float gain, double[] samples, Callback callback) {
        int error = check(samples);
        if (error == 0) {
            double[] power = spectrum(samples);
            double scale = 1.0 / ((double) gain * gain);
            synchronized (this) {
                if (!calibrated) {
                    error = 6;
                } else {
                    if (sum == null) sum = new double[power.length];
                    for (int i = 0; i < power.length; i++) sum[i] += power[i] * scale;
                    count++;
                }
            }
        }
        callback.completion(error);
    }

    public void calculateCoefficients(CoefficientsCallback callback) {
        double[] average;
        double limit;
        synchronized (this) {
            if (!calibrated || count == 0) {
                callback.completion(6, null, null);
                return;
            }
            average = new double[sum.length];
            for (int i = 0; i < sum.length; i++) average[i] = sum[i] / count;
            limit = tolerance;
        }
        double binHz = SAMPLE_RATE / FFT_SIZE;
        int first = (int) Math.ceil(LOW / binHz), last = (int) Math.floor(HIGH / binHz);
        double[] db = new double[average.length];
        for (int i = 0; i < db.length; i++) db[i] = 10 * Math.log10(average[i] + 1e-20);
        // light smoothing over 5 bins (about 10 Hz)
        double[] smooth = new double[db.length];
        for (int i = first - 2; i <= last + 2; i++) {
            double s = 0;
            for (int k = -2; k <= 2; k++) s += db[i + k];
            smooth[i] = s / 5;
        }
        double[] band = Arrays.copyOfRange(smooth, first, last + 1);
        Arrays.sort(band);
        double median = band[band.length / 2];

        List<double[]> peaks = new ArrayList<>(); // {frequency, rise}
        int highest = first;
        for (int i = first; i <= last; i++) {
            if (smooth[i] > smooth[highest]) highest = i;
            if (smooth[i] > smooth[i - 1] && smooth[i] >= smooth[i + 1] && smooth[i] - median >= limit) {
                peaks.add(new double[]{peakFrequency(smooth, i, binHz), smooth[i] - median});
            }
        }
        if (peaks.isEmpty()) {
            peaks.add(new double[]{peakFrequency(smooth, highest, binHz), smooth[highest] - median});
        }
        peaks.sort((a, b) -> Double.compare(b[1], a[1]));
        List<double[]> chosen = new ArrayList<>(peaks.subList(0, Math.min(MAX_FILTERS, peaks.size())));
        chosen.sort((a, b) -> Double.compare(a[0], b[0]));

        double[] frequencies = new double[chosen.size()];
        ByteBuffer bytes = ByteBuffer.allocate(chosen.size() * 5 * 4); // big-endian
        for (int n = 0; n < chosen.size(); n++) {
            frequencies[n] = Math.min(HIGH, Math.max(LOW, chosen.get(n)[0]));
            for (double c : peakingBiquad(frequencies[n], -Math.min(12, chosen.get(n)[1]), 4)) {
                bytes.putInt((int) Math.round(c * (1 << 24)));
            }
        }
        callback.completion(0, bytes.array(), frequencies);
    }

    private static int check(double[] samples) {
        double peak = 0, energy = 0;
        for (double s : samples) {
            peak = Math.max(peak, Math.abs(s));
            energy += s * s;
        }
        if (peak >= 0.99) return 1;
        double rms = samples.length == 0 ? 0 : Math.sqrt(energy / samples.length);
        if (rms < Math.pow(10, -50 / 20.0)) return 2;
        double[] power = spectrum(samples);
        double binHz = SAMPLE_RATE / FFT_SIZE, inBand = 0, total = 0;
        for (int i = 1; i < power.length; i++) {
            total += power[i];
            if (i * binHz >= LOW && i * binHz <= HIGH) inBand += power[i];
        }
        return inBand < 0.25 * total ? 5 : 0;
    }

    /** Welch power spectrum, bins 0..FFT_SIZE/2; recordings shorter than one segment are zero padded. */
    private static double[] spectrum(double[] samples) {
        double[] power = new double[FFT_SIZE / 2 + 1];
        double[] window = new double[FFT_SIZE];
        for (int i = 0; i < FFT_SIZE; i++) window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1));
        int segments = 0;
        for (int start = 0; segments == 0 || start + FFT_SIZE <= samples.length; start += FFT_SIZE / 2) {
            double[] re = new double[FFT_SIZE], im = new double[FFT_SIZE];
            for (int i = 0; i < FFT_SIZE && start + i < samples.length; i++) re[i] = samples[start + i] * window[i];
            fft(re, im);
            for (int i = 0; i < power.length; i++) power[i] += re[i] * re[i] + im[i] * im[i];
            segments++;
        }
        for (int i = 0; i < power.length; i++) power[i] /= segments;
        return power;
    }

    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int i = 0; i < n; i += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k), wi = Math.sin(angle * k);
                    int a = i + k, b = i + k + len / 2;
                    double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
                    re[b] = re[a] - xr; im[b] = im[a] - xi;
                    re[a] += xr; im[a] += xi;
                }
            }
        }
    }

    /** Parabolic interpolation of a peak over its neighbouring bins. */
    private static double peakFrequency(double[] db, int i, double binHz) {
        double l = db[i - 1], c = db[i], r = db[i + 1], d = l - 2 * c + r;
        double offset = d == 0 ? 0 : 0.5 * (l - r) / d;
        return (i + Math.max(-0.5, Math.min(0.5, offset))) * binHz;
    }

    /** RBJ peaking EQ, normalised by a0: {b0, b1, b2, a1, a2}. */
    private static double[] peakingBiquad(double frequency, double gainDb, double q) {
        double a = Math.pow(10, gainDb / 40), w = 2 * Math.PI * frequency / DSP_RATE;
        double alpha = Math.sin(w) / (2 * q), cos = Math.cos(w), a0 = 1 + alpha / a;
        return new double[]{(1 + alpha * a) / a0, -2 * cos / a0, (1 - alpha * a) / a0, -2 * cos / a0, (1 - alpha / a) / a0};
    }
}
