/*
 * Battery level client for the watch's GATT link. Connection changes store or clear the gatt on
 * the BatteryLevelClient. After service discovery it hands over the battery level characteristic
 * and its config descriptor, asks for one read, and turns on notifications. Results from both
 * reads and notifications go to dispatchCharacteristic.
 */
package com.mediatek.leprofiles.bas;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.wearableProfiles.WearableClientProfile;

/**
 * The battery client's part of the watch's GATT link: it finds the battery level, reads it, turns
 * its notifications on and hands each value to the client.
 */
public class GattProfileCallback extends WearableClientProfile {
    private final BatteryLevelClient client;

    GattProfileCallback(BatteryLevelClient client, Object unused) {
        this.client = client;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Any state other than connected clears the stored gatt.
        BatteryLevelClient.setGatt(client, newState == BluetoothProfile.STATE_CONNECTED ? gatt : null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(BleGattUuid.Service.BATTERY_SERVICE);
        // A watch without the battery service or its level characteristic ends the setup here;
        // nothing is stored or requested.
        if (service == null) return;
        BluetoothGattCharacteristic level = service.getCharacteristic(BleGattUuid.Char.BATTERY_LEVEL);
        if (level == null) return;
        BatteryLevelClient.setGatt(client, gatt);
        BatteryLevelClient.setCharacteristic(client, level);
        // Null when the characteristic lacks the client config descriptor.
        BatteryLevelClient.setDescriptor(client, level.getDescriptor(BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG));
        // One read gives a first value now; notifications then deliver later changes.
        BatteryLevelClient.readBatteryLevel(client);
        BatteryLevelClient.enableBatteryNotifications(client);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Failed reads are dropped.
        if (status == BluetoothGatt.GATT_SUCCESS) BatteryLevelClient.dispatchCharacteristic(client, characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Every notification is passed on without a UUID check.
        BatteryLevelClient.dispatchCharacteristic(client, characteristic);
    }
}
