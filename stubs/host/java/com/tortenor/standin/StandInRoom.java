package com.tortenor.standin;

import android.media.AudioRecord;

import com.tortenor.devicelibrary.advertising.GattUuids;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stands in for the room a phone measures in room-EQ mode: the subwoofer's test signal heard through
 * the phone's microphone, and the subwoofer's room-EQ characteristics behind it.
 *
 * <p>On a {@link StandInSubwoofers.Subwoofer} it hooks the room-EQ writes: the gain (big-endian signed
 * 8.24) sets the level the subwoofer plays at; a write to the reset characteristic starts the test
 * signal, which then plays for 4 s; the coefficient packets ([number, final flag, length] + payload)
 * are joined by their numbers and, once the final one and all before it are in, the configured flag
 * becomes 1 if the payload is a whole number of 20-byte filters (else 0). The enabled and measurement-mode flags keep what is written.
 *
 * <p>Through Robolectric's {@link ShadowAudioRecord} it serves the microphone: the test signal is a
 * sum of tones 20-200 Hz every 1 Hz (fixed pseudo-random phases), shaped by a room mode (a resonance
 * of {@code modeGainDb} at {@code modeHz}), at gain x {@code sensitivity} full scale RMS, plus a quiet
 * noise floor. Samples come at the real rate (8000 Hz, float), and a read returns 0 once the app has
 * stopped recording, which is what ends the app's read loop.
 */
public final class StandInRoom {

    private static final int RATE = 8000;
    private static final double PLAY_SECONDS = 4.0;

    public final StandInSubwoofers.Subwoofer subwoofer;
    private final double modeHz;
    private final double modeGainDb;
    private volatile double sensitivity;
    private volatile float gain;
    private volatile long playingSince = -1;
    private final float[] period = new float[RATE]; // one second of the test signal (1 Hz spacing)
    private final TreeMap<Integer, byte[]> packets = new TreeMap<>();
    private int finalPacket = -1;
    private byte[] lastCoefficients;
    private final Random noise = new Random(7);

    private StandInRoom(StandInSubwoofers.Subwoofer subwoofer, double modeHz, double modeGainDb, double sensitivity) {
        this.subwoofer = subwoofer;
        this.modeHz = modeHz;
        this.modeGainDb = modeGainDb;
        this.sensitivity = sensitivity;
        buildSignal();
    }

    /**
     * Hooks the room-EQ characteristics of {@code subwoofer} and makes the microphone hear it in a room
     * with one mode. sensitivity: recording RMS per unit of gain (1 gives 0.1 RMS at the app's start gain).
     */
    public static StandInRoom install(StandInSubwoofers.Subwoofer subwoofer, double modeHz, double modeGainDb,
                                      double sensitivity) {
        final StandInRoom room = new StandInRoom(subwoofer, modeHz, modeGainDb, sensitivity);
        subwoofer.onWrite(GattUuids.characteristicRoomEqGain, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer d, UUID uuid, byte[] value) {
                d.store(uuid, value);
                room.gain = ByteBuffer.wrap(value).getInt() / (float) (1 << 24);
                return 0;
            }
        });
        subwoofer.onWrite(GattUuids.characteristicRoomEqReset, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer d, UUID uuid, byte[] value) {
                d.store(uuid, value);
                d.store(GattUuids.characteristicRoomEqConfigured, new byte[]{0});
                d.store(GattUuids.characteristicRoomEqEnabled, new byte[]{0});
                room.playingSince = System.nanoTime();
                return 0;
            }
        });
        subwoofer.onWrite(GattUuids.characteristicRoomEqCoefficients, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer d, UUID uuid, byte[] value) {
                d.store(uuid, value);
                synchronized (room) {
                    // packets may arrive in any order: they are joined by their number once the
                    // final one and all before it are in
                    room.packets.put(value[0] & 0xff, Arrays.copyOfRange(value, 3, 3 + (value[2] & 0xff)));
                    if (value[1] == 1) {
                        room.finalPacket = value[0] & 0xff;
                    }
                    if (room.finalPacket >= 0 && room.packets.size() == room.finalPacket + 1) {
                        ByteArrayOutputStream joined = new ByteArrayOutputStream();
                        for (byte[] payload : room.packets.values()) {
                            joined.write(payload, 0, payload.length);
                        }
                        room.lastCoefficients = joined.toByteArray();
                        room.packets.clear();
                        room.finalPacket = -1;
                        boolean whole = room.lastCoefficients.length > 0 && room.lastCoefficients.length % 20 == 0;
                        d.store(GattUuids.characteristicRoomEqConfigured, new byte[]{(byte) (whole ? 1 : 0)});
                    }
                }
                return 0;
            }
        });
        // Robolectric asks on every read: one microphone per recording, so that it hears on
        final Map<AudioRecord, Microphone> microphones = new HashMap<>();
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord audioRecord) {
                synchronized (microphones) {
                    return microphones.computeIfAbsent(audioRecord, record -> room.new Microphone(record));
                }
            }
        });
        return room;
    }

    /** Changes how loud the subwoofer sounds at the phone (e.g. to make recordings clip). */
    public void setSensitivity(double sensitivity) {
        this.sensitivity = sensitivity;
    }

    /** The gain the app last wrote. */
    public float getGain() {
        return gain;
    }

    /** The coefficient bytes of the last complete upload, or null. */
    public synchronized byte[] getCoefficients() {
        return lastCoefficients == null ? null : lastCoefficients.clone();
    }

    private void buildSignal() {
        Random phases = new Random(45);
        double[] x = new double[RATE];
        for (int f = 20; f <= 200; f++) {
            double phase = phases.nextDouble() * 2 * Math.PI;
            // resonance: 1 + (g - 1) / (1 + Q^2 (f/f0 - f0/f)^2), Q 5
            double q = 5, detune = f / modeHz - modeHz / f;
            double boost = 1 + (Math.pow(10, modeGainDb / 20) - 1) / (1 + q * q * detune * detune);
            for (int i = 0; i < RATE; i++) {
                x[i] += boost * Math.cos(2 * Math.PI * f * i / RATE + phase);
            }
        }
        double energy = 0;
        for (double v : x) energy += v * v;
        double scale = 1 / Math.sqrt(energy / RATE);
        for (int i = 0; i < RATE; i++) period[i] = (float) (x[i] * scale);
    }

    /** The phone's microphone: what it hears of the subwoofer, in real time. */
    private final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final AudioRecord record;
        private long index;
        private long start = -1;

        Microphone(AudioRecord record) {
            this.record = record;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                start = -1; // the next recording of this AudioRecord starts its own clock
                return 0;
            }
            if (start < 0) {
                start = System.nanoTime();
                index = 0;
            }
            int count = Math.min(sizeInBytes, buffer.capacity()) / 4;
            // deliver no faster than a microphone does
            long due = start + (long) ((index + count) * 1e9 / RATE);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return 0;
                }
            }
            ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            long since = playingSince;
            double level = gain * sensitivity;
            for (int i = 0; i < count; i++, index++) {
                double t = (System.nanoTime() - since) / 1e9;
                boolean playing = since > 0 && t >= 0 && t < PLAY_SECONDS;
                double v = noise.nextGaussian() * 1e-4;
                if (playing) {
                    v += level * period[(int) (index % RATE)];
                }
                out.putFloat(i * 4, (float) Math.max(-1, Math.min(1, v)));
            }
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                start = -1;
                return 0;
            }
            return count * 4;
        }
    }
}
