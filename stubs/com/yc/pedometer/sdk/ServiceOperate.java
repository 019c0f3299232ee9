/* Stand-in for the UTE band SDK's service holder (not served): binds its service and says when it is ready (39). */
package com.yc.pedometer.sdk;

import android.content.Context;

public class ServiceOperate {
    public static final int SERVICE_READY = 39;
    private final BluetoothLeService service;
    private ServiceStatusCallback callback;

    public ServiceOperate(Context context, SqlOperate store) {
        service = new BluetoothLeService(context, store);
    }

    public void setServiceStatusCallback(ServiceStatusCallback callback) {
        this.callback = callback;
    }

    public void bindService() {
        if (callback != null) {
            callback.OnServiceStatuslt(SERVICE_READY);
        }
    }

    public BluetoothLeService getBleService() {
        return service;
    }
}
