/*
 * Records mono 8000 Hz microphone audio into a timestamped raw .pcm file of 32-bit floats, and
 * optionally writes a copy with a WAV header. record starts the AudioRecord and launches two
 * threads. A capture thread reads buffers and writes them to the file for as long as read returns
 * data. A timer thread sleeps for the requested duration plus 100 ms and then stops the
 * AudioRecord, which ends the recording. The capture thread then runs finishCapture, which closes
 * the stream, converts to WAV when enabled and calls onRecordingFinished on that thread;
 * onRecordingStarted is instead posted to the main looper.
 */
package com.tortenor.roomeqlib.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.tortenor.roomeqlib.storage.RecordingStorage;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultRecorder extends Recorder {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private AudioRecord audioRecord;
    private File storageDir;
    private SimpleDateFormat dateFormat;

    private boolean recording;

    /**
     * Opened by the capture thread and closed and nulled by finishCapture on that same thread.
     */
    private FileOutputStream outputStream;

    /**
     * Size in bytes of each AudioRecord read and of the copy buffers.
     */
    private int bufferSize;
    /**
     * Bound to the main looper so that onRecordingStarted reaches the listener on the main thread.
     */
    private Handler handler;

    private int audioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
    private int sampleRate = 8000;
    private short channelConfig = AudioFormat.CHANNEL_IN_MONO;
    /**
     * On API 23 and later the hardware delivers floats directly; older devices record 16-bit
     * samples, which the capture loop converts to floats in software so the file format is the
     * same on all devices.
     */
    private int audioFormat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;

    @SuppressLint("MissingPermission")
    public DefaultRecorder(Context context, boolean externalStorage) {
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // Small minimum sizes are doubled: a minimum of 640 becomes 1280, while 2048 is kept as it
        // is.
        if (bufferSize < 1024) bufferSize *= 2;
        logger.debug("Initialising DefaultRecorder with Buffer size: %d, Sample rate: %d, Channel format: %d, Encoding: %d", bufferSize, sampleRate, channelConfig, audioFormat);
        handler = new Handler(context.getMainLooper());
        // WAV conversion is tied to the storage choice, so only recordings kept on external
        // storage get a .wav copy.
        setConvertToWav(externalStorage);

        // RecordingStorage returns null when the folder cannot be created, so storageDir may be
        // null here.
        this.storageDir = externalStorage ? RecordingStorage.getExternalStorageDir() : RecordingStorage.getStorageDirAt(context.getCacheDir().getAbsolutePath());
        this.dateFormat = new SimpleDateFormat("yy-MM-dd-HH-mm-ss");
    }

    private void convertPcmToWav(String filename) {
        File outputFile = new File(filename);
        // Here outputFile is the PCM source and inputFile the WAV destination; the name keeps
        // everything before the last dot, so x_recording.pcm becomes x_recording.wav in
        // storageDir.
        File inputFile = new File(storageDir, String.format("%s.wav", outputFile.getName().substring(0, outputFile.getName().lastIndexOf("."))));

        int datasize = 0;
        try {
            FileInputStream inputStream = new FileInputStream(outputFile);
            // The PCM byte count becomes the data chunk size in the header; for example 64000
            // bytes is 2 seconds of 8000 Hz mono 4-byte floats.
            datasize = (int) inputStream.getChannel().size();
            byte[] data = new byte[bufferSize];
            byte[] header = buildWavHeader(1, sampleRate, datasize);

            FileOutputStream fos = new FileOutputStream(inputFile);
            fos.write(header);

            int n;
            // Copies the file in chunks of up to bufferSize bytes until read reports end of stream
            // with -1.
            while (true) {
                n = inputStream.read(data);
                if (n > 0)
                    fos.write(data, 0, n);
                if (n == -1) break;
            }

            inputStream.close();
            fos.close();

        } catch (Exception e) {
            // Any failure is only printed, and finishCapture still calls the listener with the PCM
            // filename.
            e.printStackTrace();
        }

    }

    private void finishCapture(String filename, RecordingListener callback) {
        logger.debug("audio capture finished");
        // The timer thread has usually stopped the recorder already, so stop is only called if it
        // is still recording.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
            audioRecord.stop();

        logger.debug("file at %s", filename);

        logger.info("closing output buffer");
        try {
            if (outputStream != null)
                outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        outputStream = null;

        // Conversion runs only after the stream is closed, so that the PCM file size read there
        // covers all written bytes.
        if (isConvertToWav())
            convertPcmToWav(filename);

        logger.info("calling completion callback");
        callback.onRecordingFinished(filename);

    }

    /**
     * Builds the 44-byte RIFF header for format 3, IEEE float, at 32 bits, writing every
     * multi-byte field little-endian. The RIFF size is the data length plus 36, so 64000 data
     * bytes give 64036. The byte rate is sampleRate × channels × 4, so 8000 Hz mono gives 32000.
     * Block align is fixed at 4 bytes, which matches a single 32-bit channel.
     */
    private byte[] buildWavHeader(int channels, int sampleRate, int audioLengthBytes) {
        int totalFileLength = audioLengthBytes + 44 - 8;
        int bitdepth = 32;

        int byteRate = sampleRate * channels * bitdepth / 8;
        byte[] wavHeader = new byte[44];
        int format = 3;
        wavHeader[0] = 'R';
        wavHeader[1] = 'I';
        wavHeader[2] = 'F';
        wavHeader[3] = 'F';

        wavHeader[4] = (byte) (totalFileLength & 0xff);
        wavHeader[5] = (byte) ((totalFileLength >> 8) & 0xff);
        wavHeader[6] = (byte) ((totalFileLength >> 16) & 0xff);
        wavHeader[7] = (byte) ((totalFileLength >> 24) & 0xff);

        wavHeader[8] = 'W';
        wavHeader[9] = 'A';
        wavHeader[10] = 'V';
        wavHeader[11] = 'E';

        wavHeader[12] = 'f';
        wavHeader[13] = 'm';
        wavHeader[14] = 't';
        wavHeader[15] = ' ';

        wavHeader[16] = 16;
        wavHeader[17] = 0;
        wavHeader[18] = 0;
        wavHeader[19] = 0;

        wavHeader[20] = (byte) format;
        wavHeader[21] = 0;
        wavHeader[22] = (byte) channels;
        wavHeader[23] = 0;

        wavHeader[24] = (byte) (sampleRate & 0xff);
        wavHeader[25] = (byte) ((sampleRate >> 8) & 0xff);
        wavHeader[26] = (byte) ((sampleRate >> 16) & 0xff);
        wavHeader[27] = (byte) ((sampleRate >> 24) & 0xff);

        wavHeader[28] = (byte) (byteRate & 0xff);
        wavHeader[29] = (byte) ((byteRate >> 8) & 0xff);
        wavHeader[30] = (byte) ((byteRate >> 16) & 0xff);
        wavHeader[31] = (byte) ((byteRate >> 24) & 0xff);

        wavHeader[32] = (byte) (4); // block align
        wavHeader[33] = 0;

        wavHeader[34] = (byte) bitdepth;
        wavHeader[35] = 0;

        wavHeader[36] = 'd';
        wavHeader[37] = 'a';
        wavHeader[38] = 't';
        wavHeader[39] = 'a';

        wavHeader[40] = (byte) (audioLengthBytes & 0xff);
        wavHeader[41] = (byte) ((audioLengthBytes >> 8) & 0xff);
        wavHeader[42] = (byte) ((audioLengthBytes >> 16) & 0xff);
        wavHeader[43] = (byte) ((audioLengthBytes >> 24) & 0xff);

        return wavHeader;
    }

    /**
     * Created lazily once and reused by every later call to record.
     */
    private void initAudioRecord() {
        if (audioRecord == null)
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
    }

    /**
     * If the recorder is already recording, the call does nothing and the listener is never
     * called.
     */
    @Override
    public void record(double duration, final RecordingListener listener) {
        initAudioRecord();
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

            audioRecord.startRecording();
            logger.info(("audio capture start"));

            // Converts seconds to milliseconds, for example 2.5 s to 2500 ms.
            final long durationMs = (long)(duration * 1000);

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    logger.info("audio capture thread start");
                    String formattedDate = dateFormat.format(new Date());
                    // The name has one-second resolution, so two recordings that start in the same
                    // second share a file.
                    File outputFile = new File(storageDir, String.format("%s_%s.pcm", formattedDate, "recording"));
                    recording = true;
                    try {
                        outputStream = new FileOutputStream(outputFile);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bufferSize);
                    // For 16-bit input each 2-byte short becomes a 4-byte float, so the output
                    // array is twice the read size.
                    byte[] byteData = new byte[audioFormat == AudioFormat.ENCODING_PCM_16BIT ? bufferSize * 2 : bufferSize];

                    boolean notified = false;
                    int sampleRead;
                    final Runnable notifyRunnable = new Runnable() {
                        @Override
                        public void run() {
                            listener.onRecordingStarted();
                        }
                    };

                    // Discard the first buffer
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    audioRecord.read(byteBuffer, bufferSize);
                    byteBuffer.clear();

                    // With a ByteBuffer, read returns a byte count; the loop ends on zero or a
                    // negative error code once the recorder has been stopped.
                    while ((sampleRead = audioRecord.read(byteBuffer, bufferSize)) > 0) {
                        // The listener is notified once, on the first buffer that holds data,
                        // rather than when startRecording is called.
                        if (!notified) {
                            if (listener != null) {
                                handler.post(notifyRunnable);
                            }
                            notified = true;
                        }
                        if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                            // we have to convert to 32bp float...
                            ShortBuffer sb = byteBuffer.asShortBuffer();

                            // The byte count read, sampleRead, holds sampleRead/2 shorts, each
                            // needing 4 bytes of float: 1280 bytes read hold 640 shorts, which
                            // become 2560 bytes.
                            ByteBuffer tmp = ByteBuffer.allocate(sampleRead * 2);
                            tmp.order(byteBuffer.order());
                            FloatBuffer fb = tmp.asFloatBuffer();

                            for (int i = 0; i < sampleRead / 2; i++) {
                                // Dividing by 32767 scales samples to about -1 to 1; -32768 maps
                                // just below -1.
                                fb.put(sb.get(i) / 32767.f);
                            }

                            // Resets the position that the float view does not move, so get copies
                            // the floats from index 0.
                            tmp.clear();
                            tmp.get(byteData, 0, sampleRead * 2);

                            // The write length becomes the float byte count, for example 1280
                            // becomes 2560.
                            sampleRead = sampleRead * 2;

                        } else {
                            // Resets the position to 0 so the copy starts at the beginning of what
                            // read filled.
                            byteBuffer.clear();
                            byteBuffer.get(byteData, 0, sampleRead);
                        }
                        try {
                            outputStream.write(byteData, 0, sampleRead);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    finishCapture(outputFile.getAbsolutePath(), listener);

                    logger.info("audio capture thread finish");
                }
            };
            new Thread(r).start();

            Runnable r2 = new Runnable() {
                @Override
                public void run() {

                    // The extra 100 ms gives time beyond the first buffer, which the capture
                    // thread discards.
                    try { Thread.sleep(durationMs + 100); } catch (InterruptedException e) { e.printStackTrace(); }
                    logger.info("audio capture timer thread finish");
                    // Stopping here is what ends the capture loop on the other thread.
                    audioRecord.stop();
                }
            };
            new Thread(r2).start();

        }

    }

}
