/*
 * Stand-in for the MediaTek Wearable SDK (not served): an LE profile client on the SDK's GATT link;
 * it gets the link's events, and the characteristic and descriptor events of its UUIDs.
 */
package com.mediatek.wearableProfiles;

import android.bluetooth.BluetoothGattCallback;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WearableClientProfile extends BluetoothGattCallback {
    final Set<UUID> uuids = new HashSet<>();

    public WearableClientProfile() {
    }

    public void addUuids(Set<UUID> uuids) {
        this.uuids.addAll(uuids);
    }
}
