/*
 * Two public flags, false by default, set directly by whoever reads the status.
 */
package com.valbelia.bluetooth.bean;

/**
 * The dial status of a watch; all false when it gave none.
 */
public class CustomClockDialStatus {
    public boolean multiDialSupported;
    public boolean customBackgroundSupported;
}
