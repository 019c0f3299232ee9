/*
 * FrameworkInitThread opens a GATT server with the callback, adds the listed services, and then
 * passes the server back through setBluetoothGattServer.
 */
package com.mediatek.leprofiles;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;

import java.util.List;

/**
 * A GATT server profile of the phone: its callback, its services, and the server it runs on.
 */
public interface LeServer {
    BluetoothGattServerCallback getGattServerCallback();

    List getHardCodeProfileServices();

    void setBluetoothGattServer(BluetoothGattServer server);
}
