package com.shared.core.logging;

/**
 * Creates the {@link Logger} of a class; its tag is the simple name of the class.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        String tag = clazz.getSimpleName();
        if (tag.isEmpty()) {
            // anonymous classes have no simple name
            String name = clazz.getName();
            tag = name.substring(name.lastIndexOf('.') + 1);
        }
        return new Logger(tag);
    }
}
