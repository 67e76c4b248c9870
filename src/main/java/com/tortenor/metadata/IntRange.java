/*
 * Closed integer interval: IntRange(20, 80) contains both 20 and 80, while a start above the end
 * contains nothing.
 */
package com.tortenor.metadata;

public class IntRange {

    private final int start;
    private final int end;

    public IntRange(int minimum, int maximum) {
        this.start = minimum;
        this.end = maximum;
    }

    public boolean contains(int value) {
        return value >= start && value <= end;
    }
}
