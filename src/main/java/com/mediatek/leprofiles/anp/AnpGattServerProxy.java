/*
 * A GATT server profile that ignores every request and exposes no services. FrameworkInitThread
 * still opens a server for it, and that server is discarded.
 */
package com.mediatek.leprofiles.anp;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.content.Context;

import com.mediatek.leprofiles.LeServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert-notification server profile. This app sends the watch no alerts over it, so it adds
 * no services.
 */
public class AnpGattServerProxy implements LeServer {
    private static AnpGattServerProxy instance;

    /**
     * Made lazily on first call, and the context is not used; later calls return the same object.
     */
    public static AnpGattServerProxy getInstance(Context context) {
        if (instance == null) instance = new AnpGattServerProxy();
        return instance;
    }

    @Override
    public BluetoothGattServerCallback getGattServerCallback() {
        // A new callback overriding nothing on each call, so all server events take the
        // framework's default handling.
        return new BluetoothGattServerCallback() {
        };
    }

    @Override
    public List getHardCodeProfileServices() {
        return new ArrayList<>();
    }

    /**
     * The opened server is not kept.
     */
    @Override
    public void setBluetoothGattServer(BluetoothGattServer server) {
    }
}
