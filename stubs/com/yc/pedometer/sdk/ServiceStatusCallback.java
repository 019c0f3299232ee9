/* Stand-in for the UTE band SDK (not served): told the state of the SDK's service (39: ready). */
package com.yc.pedometer.sdk;

public interface ServiceStatusCallback {
    void OnServiceStatuslt(int status);
}
