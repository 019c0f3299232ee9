/*
 * Stand-in for the Goodix BLE library (not served): a remote device, its GATT link, the queue of
 * the tasks on it, and whether its services are set up.
 */
package com.goodix.ble.libble.v2.impl;

import app.core.queue.GattQueue;

public class BleRemoteDevice {
    public final BleGattX gatt;
    public final GattQueue taskQueue = new GattQueue();
    public volatile boolean servicesReady;

    public BleRemoteDevice(BleGattX gatt) {
        this.gatt = gatt;
    }
}
