/* Stand-in for the UTE band SDK (not served): told the band's connection state. */
package com.yc.pedometer.sdk;

public interface ICallback {
    void OnResult(boolean connected, int status);
}
