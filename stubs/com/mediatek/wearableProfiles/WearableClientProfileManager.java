/*
 * Stand-in for the MediaTek Wearable SDK (not served): hands the events of the SDK's GATT link
 * (callback) to the registered profile clients: the link's events to all, a characteristic's or
 * descriptor's to those that asked for its UUID.
 */
package com.mediatek.wearableProfiles;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WearableClientProfileManager {
    private static WearableClientProfileManager instance;
    private final List<WearableClientProfile> profiles = new ArrayList<>();

    public static synchronized WearableClientProfileManager getWearableClientProfileManager() {
        if (instance == null) instance = new WearableClientProfileManager();
        return instance;
    }

    public void registerWearableClientProfile(WearableClientProfile profile, Object handler) {
        if (!profiles.contains(profile)) profiles.add(profile);
    }

    private List<WearableClientProfile> of(UUID uuid) {
        List<WearableClientProfile> list = new ArrayList<>();
        for (WearableClientProfile p : profiles) {
            if (p.uuids.contains(uuid)) list.add(p);
        }
        return list;
    }

    public final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                GattRequestManager.getInstance().clear();
            }
            for (WearableClientProfile p : new ArrayList<>(profiles)) p.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (WearableClientProfile p : new ArrayList<>(profiles)) p.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value, int status) {
            c.setValue(value);
            for (WearableClientProfile p : of(c.getUuid())) p.onCharacteristicRead(gatt, c, status);
            GattRequestManager.getInstance().done();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            for (WearableClientProfile p : of(c.getUuid())) p.onCharacteristicWrite(gatt, c, status);
            GattRequestManager.getInstance().done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            c.setValue(value);
            for (WearableClientProfile p : of(c.getUuid())) p.onCharacteristicChanged(gatt, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            for (WearableClientProfile p : of(d.getUuid())) p.onDescriptorWrite(gatt, d, status);
            GattRequestManager.getInstance().done();
        }
    };
}
