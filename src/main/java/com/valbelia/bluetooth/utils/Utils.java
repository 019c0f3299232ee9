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
    public static String a(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
