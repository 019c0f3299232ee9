package app.ble.gatt.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import app.ble.connection.Abortable;
import app.core.Logger;

/**
 * Disconnects the device and then refreshes its cache. The task finishes 300 ms after the refresh.
 */
public class ConnectGattTask extends GattTask {

    private static final String TAG = "BleGatt";

    public ConnectCallback callback;
    public boolean cacheRefreshed = false;

    @Override
    public void disconnect() {
        // Unregisters the callback so a later disconnect event does not start another refresh.
        if (callback != null && gatt != null) {
            gatt.callbacks.remove(callback);
        }
        super.disconnect();
    }

    // Aborts the task that currently owns the queue before queueing this one.
    @Override
    public boolean tryAcquire() {
        // abort the current owner if it could abort:
        Object ow = remoteDevice.taskQueue.mOwner;
        if (ow instanceof Abortable) {
            ((Abortable) ow).abort();
        }
        super.tryAcquire();
        return true;
    }

    @Override
    public int doConnect() {
        // If already disconnected, refresh cache immediately; the task finishes 300 ms after it.
        if (gatt.state == BluetoothProfile.STATE_DISCONNECTED) {
            refreshCache();
            return 0;
        }
        // Connected, add ConnectCallback to get the disconnected event.
        callback = new ConnectCallback();
        gatt.callbacks.addIfAbsent(callback);
        // Request disconnect, return the timeout.
        boolean reportsDisconnect = gatt.reportsDisconnect;
        if (gatt.disconnect()) {
            // In the other case the refresh waits for ConnectCallback to see the disconnected
            // state.
            if (!reportsDisconnect) {
                refreshCache();
            }
            return 31000;
        } else {
            fail("Failed to disconnect.");
            return 0;
        }
    }

    public final void refreshCache() {
        // When enabled, clear the device cache through the hidden BluetoothGatt.refresh() method.
        if (cacheRefreshed) {
            BluetoothGatt btGatt = gatt.bluetoothGatt;
            if (btGatt != null) {
                Logger logger = gatt.logger;
                try {
                    boolean result = false;
                    // refresh is not public API, so it is found by reflection. Any failure is
                    // logged, and the task still finishes.
                    Boolean refreshed = (Boolean) btGatt.getClass().getMethod("refresh").invoke(btGatt);
                    if (refreshed != null && refreshed) {
                        result = true;
                    }
                    if (logger != null) {
                        logger.i(TAG, "Refresh device cache: " + result);
                    }
                } catch (Exception localException) {
                    Log.w(TAG, "Exception on refreshing device", localException);
                    if (logger != null) {
                        logger.w(TAG, "Exception on refreshing device: " + localException);
                    }
                }
            }
        }
        // Runs whether or not a refresh was attempted.
        gatt.close();
        // finish the task after 300 ms
        scheduleEvent(1, 300);
    }

    @Override
    public void onEvent(int i) {
        // Only event 1, scheduled by refreshCache, finishes the task. Other ids are ignored.
        if (i == 1) {
            finish();
        }
    }

    public class ConnectCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the disconnected state triggers a refresh. status is not checked.
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                refreshCache();
            }
        }
    }
}
