/*
 * Turns a throwable into text in three ways: the full stack trace, a one-line class and message,
 * or just the message.
 */
package com.valbelia.bluetooth.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers of the link.
 */
public final class Utils {
    private Utils() {
    }

    /** The throwable's stack trace as text. */
    public static String throwableToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also prints the causes, so the text covers the whole chain.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The class and message, as one line. */
    public static String describeError(Throwable throwable) {
        // With no message this reads e.g. "IOException: null"; getMessage below falls back to the
        // full class name instead.
        return throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
    }

    /** The message, or the class name when there is none. */
    public static String getMessage(Throwable throwable) {
        return throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
    }
}
