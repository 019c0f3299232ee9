/* Stand-in for the UTE band SDK (not served): told the band's steps of today changed. */
package com.yc.pedometer.sdk;

public interface StepChangeListener {
    void onStepChange(com.yc.pedometer.info.StepOneDayAllInfo info);
}
