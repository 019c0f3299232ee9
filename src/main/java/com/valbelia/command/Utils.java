/*
 * Joins two byte arrays into one new array.
 */
package com.valbelia.command;

/**
 * Byte helpers of the commands.
 */
public final class Utils {
    private Utils() {
    }

    /** The two arrays one after the other. */
    public static byte[] concat(byte[] first, byte[] second) {
        // A null array throws NullPointerException; an empty one adds nothing, so {1} joined with
        // {} gives {1}.
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
