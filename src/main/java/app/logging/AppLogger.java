package app.logging;

import timber.log.Timber;

/**
 * Static logging for the app. Messages use String.format syntax and are handed on to Timber.
 */
public final class AppLogger {

    private AppLogger() {
    }

    public static void debug(String fmt, Object... args) {
        Timber.d(fmt, args);
    }

    public static void info(String fmt, Object... args) {
        Timber.i(fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        Timber.w(fmt, args);
    }

    public static void error(String fmt, Object... args) {
        Timber.e(fmt, args);
    }
}
