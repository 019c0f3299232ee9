/*
 * Stand-in for the Goodix BLE library (not served): a device's GATT link, its callbacks, its state
 * (a BluetoothProfile state), whether a disconnect is reported through the callbacks, its
 * BluetoothGatt and its logger; close() lets the link's services go, after a refresh.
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
    public final CopyOnWriteArrayList<BluetoothGattCallback> callbacks = new CopyOnWriteArrayList<>();
    public volatile int state;
    public boolean reportsDisconnect = true;
    public BluetoothGatt bluetoothGatt;
    public Logger logger;

    public BleGattX(BluetoothGatt gatt, Logger logger) {
        bluetoothGatt = gatt;
        this.logger = logger;
        state = BluetoothProfile.STATE_CONNECTED;
    }

    public boolean disconnect() {
        if (bluetoothGatt == null || state == BluetoothProfile.STATE_DISCONNECTED) return false;
        bluetoothGatt.disconnect();
        return true;
    }

    public void close() {
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = null;
        state = BluetoothProfile.STATE_DISCONNECTED;
    }

    /** The link's events, which its owner hands on. */
    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            state = newState;
            for (BluetoothGattCallback c : callbacks) c.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattCallback c : callbacks) c.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BluetoothGattCallback c : callbacks) c.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            for (BluetoothGattCallback c : callbacks) c.onDescriptorWrite(gatt, descriptor, status);
        }
    };
}
