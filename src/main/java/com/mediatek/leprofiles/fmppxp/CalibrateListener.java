package com.mediatek.leprofiles.fmppxp;

/**
 * Hears a proximity calibration.
 */
public interface CalibrateListener {
}
