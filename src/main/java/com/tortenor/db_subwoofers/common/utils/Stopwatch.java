/*
 * Accumulates time in nanoseconds across start and stop cycles and reports the total in seconds.
 */
package com.tortenor.db_subwoofers.common.utils;

/**
 * @class Stopwatch
 *
 * The class uses the higher resolution nanosecond time and then converts to seconds.
 */
public class Stopwatch {
    private Long startNanos;
    private Long elapsedNanos;
    private boolean running;

    public Stopwatch() {
        reset();
    }

    /**
     * Only the constructor calls this, while running is still false, so it simply zeroes the
     * total.
     */
    private void reset() {
        if (running) {
            startNanos = System.nanoTime();
        }
        elapsedNanos = 0l;
    }

    public void start() {
        running = true;
        startNanos = System.nanoTime();
    }

    public void stop() {
        running = false;
        if (startNanos != null) {
            elapsedNanos += System.nanoTime() - startNanos;
            startNanos = null;
        }
    }

    /**
     * While running, the interval so far is added and restarted, so it is not counted twice.
     */
    public double getElapsedSeconds() {
        if (running) {
            elapsedNanos += System.nanoTime() - startNanos;
            startNanos = System.nanoTime();
        }
        return Math.abs((double)elapsedNanos / 1E9);
    }
}
