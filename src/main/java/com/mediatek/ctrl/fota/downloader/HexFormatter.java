/*
 * Turns byte arrays into hex text for logging through HexUtils; the two-argument form chooses
 * packed or space-separated output.
 */
package com.mediatek.ctrl.fota.downloader;

import app.bluetooth.util.HexUtils;

/**
 * Byte formatters for the firmware download's log.
 */
public final class HexFormatter {
    /**
     * Only static methods, so no instances.
     */
    private HexFormatter() {
    }

    public static String format(byte[] bytes) {
        return HexUtils.bytesToHex(bytes);
    }

    /** With spaced, a space between the bytes. */
    public static String format(byte[] bytes, boolean spaced) {
        return spaced ? HexUtils.bytesToSpacedHex(bytes) : HexUtils.bytesToHex(bytes);
    }
}
