package com.shared.core.logging;

import timber.log.Timber;

/**
 * Logger for one class. Messages use String.format syntax and are handed on to Timber, tagged
 * with the simple name of the class.
 */
public class Logger {

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void verbose(String fmt, Object... args) {
        Timber.tag(tag).v(fmt, args);
    }

    public void debug(String fmt, Object... args) {
        Timber.tag(tag).d(fmt, args);
    }

    public void info(String fmt, Object... args) {
        Timber.tag(tag).i(fmt, args);
    }

    public void warn(String fmt, Object... args) {
        Timber.tag(tag).w(fmt, args);
    }

    public void error(String fmt, Object... args) {
        Timber.tag(tag).e(fmt, args);
    }
}
