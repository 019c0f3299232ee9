/*
 * An immutable capability record. Each shorter constructor forwards to the next longer one and
 * fills in the missing values, so every instance is finally set by the six-argument constructor.
 */
package com.valbelia.bluetooth.bean;

/**
 * What custom watch faces a watch takes: its dial and background sizes and how many dials it holds.
 */
public class CustomClockDialCompatInfo {
    public final boolean customClockDialSupported;
    public final boolean multiDialSupported;
    public final boolean customBackgroundSupported;
    public final int width;
    public final int height;
    public final int maxDialCount;

    public CustomClockDialCompatInfo() {
        // No arguments gives nothing supported, sizes of 0 and a maximum of one dial.
        this(false);
    }

    public CustomClockDialCompatInfo(boolean customClockDialSupported) {
        // Even when custom dials are unsupported, maxDialCount comes out as 1 through the
        // five-argument constructor.
        this(customClockDialSupported, false, false, 0, 0);
    }

    public CustomClockDialCompatInfo(boolean customClockDialSupported, boolean multiDialSupported, boolean customBackgroundSupported, int width, int height) {
        this(customClockDialSupported, multiDialSupported, customBackgroundSupported, width, height, 1);
    }

    /**
     * Values are stored as given, with no range check on the sizes or the dial count.
     */
    public CustomClockDialCompatInfo(boolean customClockDialSupported, boolean multiDialSupported, boolean customBackgroundSupported, int width, int height, int maxDialCount) {
        this.customClockDialSupported = customClockDialSupported;
        this.multiDialSupported = multiDialSupported;
        this.customBackgroundSupported = customBackgroundSupported;
        this.width = width;
        this.height = height;
        this.maxDialCount = maxDialCount;
    }
}
