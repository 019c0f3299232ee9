/*
 * Runs one service discovery on an open GATT link and reports how it went. doConnect checks the
 * link, adds a one-shot callback to the shared callback list and starts discovery. The callback
 * checks every required service, turns on notifications for the chosen characteristic of the first
 * one, and passes the missing list and any error to DiscoveryResultHandler.
 */
package app.ble.gatt.task;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.UUID;

import app.core.task.GattResult;

/**
 * Discovers the device's services, checks that the required ones are there and turns on the
 * notifications of the predefined characteristic; DiscoveryResultHandler ends the task.
 */
public class Discovery extends GattTask {
    private final UUID[] services;
    private final UUID service;
    private final UUID notifying;

    /** The required services; notifying is the characteristic of the first whose notifications are needed. */
    public Discovery(UUID notifying, UUID... services) {
        this.services = services;
        // The first required service holds the notifying characteristic; an empty services array
        // throws here.
        this.service = services[0];
        this.notifying = notifying;
    }

    @Override
    public int doConnect() {
        BluetoothGatt bluetoothGatt = gatt.bluetoothGatt;
        if (bluetoothGatt == null || gatt.state == BluetoothProfile.STATE_DISCONNECTED) {
            fail("Not connected.");
            // Returns 0 rather than timeoutMs because no discovery was started.
            return 0;
        }
        gatt.callbacks.addIfAbsent(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // Removed first, so the callback handles only this discovery and later discoveries
                // never call it again.
                gatt.callbacks.remove(this);
                ArrayList<String> missing = new ArrayList<>();
                for (UUID uuid : services) {
                    if (g.getService(uuid) == null) missing.add(uuid.toString());
                }
                Object error = null;
                if (missing.isEmpty()) {
                    // Reached only when every required service exists, so getService(service)
                    // cannot be null here.
                    BluetoothGattCharacteristic c = g.getService(service).getCharacteristic(notifying);
                    if (c == null || !g.setCharacteristicNotification(c, true)) error = "no notifications of " + notifying;
                }
                // The result carries the notification error or null; the missing list is passed
                // separately, so a missing service still gives a null error here.
                new DiscoveryResultHandler(Discovery.this, missing).onResult(Discovery.this, 0, new GattResult(error));
            }
        });
        if (!bluetoothGatt.discoverServices()) fail("Failed to start discovery.");
        return timeoutMs;
    }
}
