/*
 * Base type for recorders that capture for a given duration and report start and the finished file
 * name through RecordingListener, with a WAV-conversion flag that defaults to false.
 */
package com.tortenor.roomeqlib.recorder;

public abstract class Recorder {

    private boolean convertToWav;

    public abstract void record(final double duration, final RecordingListener listener);

    public void setConvertToWav(boolean convertToWav) {
        this.convertToWav = convertToWav;
    }

    public boolean isConvertToWav() {
        return convertToWav;
    }

    public interface RecordingListener {
        void onRecordingStarted();
        void onRecordingFinished(String filename);
    }

}
