/*
 * Turns bytes into trimmed, space-separated hex for log lines; a null array gives the text "null".
 */
package com.valbelia.bluetooth.utils;

/**
 * Bytes as hex text, for the link's log.
 */
public final class HexUtils {
    private HexUtils() {
    }

    public static String toHex(byte[] bytes) {
        return bytes == null ? "null" : app.bluetooth.util.HexUtils.bytesToSpacedHex(bytes).trim();
    }
}
