/*
 * Stand-in for the Goodix BLE library (not served), under the names the app's tasks use: a remote
 * device. c: its GATT link; j: the queue of the tasks on it; g: its services are set up.
 */
package com.goodix.ble.libble.v2.impl;

import app.core.queue.GattQueue;

public class BleRemoteDevice {
    public final BleGattX c;
    public final GattQueue j = new GattQueue();
    public volatile boolean g;

    public BleRemoteDevice(BleGattX gatt) {
        c = gatt;
    }
}
