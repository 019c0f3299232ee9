/* Stand-in for the UTE band SDK (not served): told a heart rate the band measured. */
package com.yc.pedometer.sdk;

public interface RateChangeListener {
    void onRateChange(int rate, int status);
}
