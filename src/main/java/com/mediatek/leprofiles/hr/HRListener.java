package com.mediatek.leprofiles.hr;

/**
 * Hears the watch's heart rate.
 */
public interface HRListener {
}
