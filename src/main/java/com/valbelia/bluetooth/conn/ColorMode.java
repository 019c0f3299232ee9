/*
 * fromValue returns the constant at that position in declaration order, so 2 gives RGB565;
 * reordering or inserting constants changes how face files decode.
 */
package com.valbelia.bluetooth.conn;

/**
 * The pixel formats of watch-face images; a face file names its format by the value.
 */
public enum ColorMode {
    ARGB, RGBA, RGB565, BGR565, RGB332, BGR332, RGB233, BGR233, RGB323, BGR323, RGB222, BGR222, RGB111, RGBX2222, BGRX2222, RGBX4444;

    public String getName() {
        return name();
    }

    public static ColorMode fromValue(int value) {
        if (value < 0 || value >= values().length) {
            throw new IllegalArgumentException("unknown color mode " + value);
        }
        return values()[value];
    }
}
