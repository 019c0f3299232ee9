package com.mediatek.ctrl.fota.downloader;

import app.bluetooth.util.HexUtils;

/**
 * Byte formatters for the firmware download's log.
 */
public final class b {
    private b() {
    }

    public static String g(byte[] bytes) {
        return HexUtils.bytesToHex(bytes);
    }

    /** With spaced, a space between the bytes. */
    public static String c(byte[] bytes, boolean spaced) {
        return spaced ? HexUtils.bytesToSpacedHex(bytes) : HexUtils.bytesToHex(bytes);
    }
}
