/*
 * Maps the three UI input states to device ChannelMode values and to 1-based positions, so a
 * selection position, a device mode and a display label can be converted into each other. Each
 * lookup scans values() in declaration order and throws IllegalArgumentException when nothing
 * matches.
 */
package com.tortenor.db_subwoofers.submanagement.detail;

import com.tortenor.devicelibrary.types.ChannelMode;

import java.util.Locale;

/**
 * This is a wrapper class for the device input mode.
 * From a UI point of view there are three states STEREO, LFE and OFF
 */
public enum InputMode {
    STEREO(1, ChannelMode.STEREO),
    LFE(2, ChannelMode.LFE),
    OFF(3, ChannelMode.OFF);

    public final int position;
    /**
     * Held on the shared enum constant, so a value set through setLabel is seen by every caller;
     * it stays null until set, and getLabel then returns null.
     */
    String label; // set externally
    final ChannelMode deviceMode;

    InputMode(int position, ChannelMode deviceMode) {
        this.position = position;
        this.deviceMode = deviceMode;
    }

    /**
     * For example LFE gives 2; a mode with no entry, including null, throws.
     */
    public static int toPosition(ChannelMode searchMode) {
        for (InputMode item : InputMode.values()) {
            if (item.deviceMode == searchMode) {
                return item.position;
            }
        }
        throw new IllegalArgumentException("Passed in index was outside of range");
    }

    /**
     * Inverse of toPosition: 3 gives ChannelMode.OFF, while 0 or 4 throws.
     */
    public static ChannelMode fromPosition(int searchIndex) {
        for (InputMode item : InputMode.values()) {
            if (item.position == searchIndex) {
                return item.deviceMode;
            }
        }

        String errorMsg = String.format(Locale.getDefault(), "Passed in searchIndex [%d] was " +
                "outside of range unable to get wrapped input mode", searchIndex);
        throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Same search as fromPosition but returns the wrapper itself, e.g. 1 gives STEREO.
     */
    public static InputMode forPosition(int searchIndex) {
        for (InputMode item : InputMode.values()) {
            if (item.position == searchIndex) {
                return item;
            }
        }
        String errorMsg = String.format(Locale.getDefault(), "Passed in searchIndex [%d] was " +
                        "outside of range unable to get input mode for position",
                searchIndex);
        throw new IllegalArgumentException(errorMsg);
    }

    public static String getLabel(ChannelMode searchMode) {
        for (InputMode item : InputMode.values()) {
            if (item.deviceMode == searchMode) {
                return item.label;
            }
        }

        String errorMsg = String.format("Passed in searchMode [%s] is not a valid SubwooferInputMode", searchMode);
        throw new IllegalArgumentException(errorMsg);
    }

    public void setLabel(String input) {
        this.label = input;
    }
}
