/* Stand-in for the CRP watch SDK (not served): told the watch's timed heart-rate state (5: every 5 minutes; 0: off). */
package com.crrepa.ble.conn.callback;

public interface CRPDeviceTimingMeasureHeartRateCallback {
    void onTimingMeasure(int state);
}
