/*
 * Keeps two of the app's proximity flags and uses them to decide whether a range alert is
 * forwarded to the watch's alert through FmpGattClientProxy. Both flags start false, so nothing is
 * forwarded until setPxpParameters has run.
 */
package com.mediatek.leprofiles.fmppxp;

import android.content.Context;

/**
 * The proximity client: it keeps the app's proximity settings, and a range alert is told to the
 * watch through its Immediate Alert.
 */
public class PxpGattClientProxy {
    private static PxpGattClientProxy instance;
    private boolean alertEnabled;
    private boolean needRemoteAlert;

    public static PxpGattClientProxy getInstance(Context context) {
        // Lazy and unsynchronised; the context argument is never used.
        if (instance == null) instance = new PxpGattClientProxy();
        return instance;
    }

    public void setPxpParameters(boolean alertEnabled, boolean linkLossEnabled, int linkLossLevel, int monitorDuration,
                                 boolean needRemoteAlert, int remoteRssi, int remoteTimeout) {
        // Of the seven parameters only these two are kept; the link-loss, monitoring and remote
        // RSSI values are not stored.
        this.alertEnabled = alertEnabled;
        this.needRemoteAlert = needRemoteAlert;
    }

    public void calibrateAlertThreshold(CalibrateListener listener, long txPower) {
    }

    public void setCustomerPxpEventProcessor(PxpEventProcessor processor) {
    }

    public void setRssiPolisherParameters(int exchangeRssiNum, int rssiNumForCalculation, float rssiNumKb) {
    }

    public void rangeAlertNotifyUxAndInformRemote(int level) {
        // Forwards the level only when both alerting and remote alert are on; otherwise the call
        // does nothing.
        if (alertEnabled && needRemoteAlert) FmpGattClientProxy.getInstance().findTarget(level);
    }

    public void stopRemoteAlert() {
        // Always writes level 0, whatever the flags, so an alert already sent can be stopped even
        // after the flags turn off.
        FmpGattClientProxy.getInstance().findTarget(0);
    }
}
