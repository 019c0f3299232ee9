/* Stand-in for the UTE band SDK (not served): told the band's sleep was read into the store. */
package com.yc.pedometer.sdk;

public interface SleepChangeListener {
    void onSleepChange();
}
