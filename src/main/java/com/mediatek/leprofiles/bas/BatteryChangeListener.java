/*
 * One callback carrying the battery level and whether it changed.
 */
package com.mediatek.leprofiles.bas;

/**
 * Hears the watch's battery level; alert is false when the level did not change.
 */
public interface BatteryChangeListener {
    void onBatteryValueChanged(int level, boolean alert);
}
