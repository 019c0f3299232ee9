/*
 * Stand-in for the Goodix BLE library (not served), under the names the app's tasks use: a device's
 * GATT link. a: the callbacks that hear it; w: its state (0 disconnected, 2 connected); v: a
 * disconnect is reported through the callbacks; i(): disconnects; t: the BluetoothGatt; r: the
 * logger; g(): lets the link's services go, after a refresh.
 */
package com.goodix.ble.libble.v2.impl;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.concurrent.CopyOnWriteArrayList;

import app.core.Logger;

public class BleGattX {
    public final CopyOnWriteArrayList<BluetoothGattCallback> a = new CopyOnWriteArrayList<>();
    public volatile int w;
    public boolean v = true;
    public BluetoothGatt t;
    public Logger r;

    public BleGattX(BluetoothGatt gatt, Logger logger) {
        t = gatt;
        r = logger;
        w = BluetoothProfile.STATE_CONNECTED;
    }

    public boolean i() {
        if (t == null || w == BluetoothProfile.STATE_DISCONNECTED) return false;
        t.disconnect();
        return true;
    }

    public void g() {
        if (t != null) t.close();
        t = null;
        w = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** The link's events, which its owner hands on. */
    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            w = newState;
            for (BluetoothGattCallback c : a) c.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback c : a) c.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback c : a) c.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback c : a) c.onDescriptorWrite(gatt, descriptor, status);
        }
    };
}
