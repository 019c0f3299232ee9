/*
 * Stand-in for the MediaTek Wearable SDK (not served): runs the profile clients' GATT reads and
 * writes one at a time, each once the last has answered.
 */
package com.mediatek.wearableProfiles;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.LinkedList;

public class GattRequestManager {
    private static GattRequestManager instance;
    private final LinkedList<Runnable> queue = new LinkedList<>();
    private boolean busy;

    public static synchronized GattRequestManager getInstance() {
        if (instance == null) instance = new GattRequestManager();
        return instance;
    }

    public boolean readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> gatt.readCharacteristic(characteristic));
    }

    public boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        return enqueue(() -> gatt.writeCharacteristic(characteristic));
    }

    public boolean writeDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        return enqueue(() -> gatt.writeDescriptor(descriptor));
    }

    private interface Request {
        boolean start();
    }

    private synchronized boolean enqueue(Request request) {
        queue.offer(() -> {
            if (!request.start()) done();
        });
        if (!busy) next();
        return true;
    }

    private synchronized void next() {
        Runnable request = queue.poll();
        busy = request != null;
        if (request != null) request.run();
    }

    /** The last request answered (or the link went). */
    synchronized void done() {
        busy = false;
        next();
    }

    synchronized void clear() {
        queue.clear();
        busy = false;
    }
}
