/*
 * Finds the watch by writing one alert level byte to its Immediate Alert characteristic. The
 * single instance registers itself with the client profile manager when first made and keeps the
 * gatt from the latest service discovery. findTarget does nothing until that has happened.
 */
package com.mediatek.leprofiles.fmppxp;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.wearableProfiles.GattRequestManager;
import com.mediatek.wearableProfiles.WearableClientProfile;
import com.mediatek.wearableProfiles.WearableClientProfileManager;

import java.util.Collections;

/**
 * Finds the watch: writes the alert level to the watch's Immediate Alert service.
 */
public class FmpGattClientProxy extends WearableClientProfile {
    private static FmpGattClientProxy instance;
    private BluetoothGatt gatt;

    private FmpGattClientProxy() {
        addUuids(Collections.singleton(BleGattUuid.Char.ALERT_LEVEL));
        // Registration happens in the constructor, so nothing is registered until the first
        // getInstance call.
        WearableClientProfileManager.getWearableClientProfileManager().registerWearableClientProfile(this, null);
    }

    public static FmpGattClientProxy getInstance() {
        if (instance == null) instance = new FmpGattClientProxy();
        return instance;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Kept even when the watch lacks the alert service; findTarget checks for it at call time.
        this.gatt = gatt;
    }

    public void findTarget(int level) {
        // Returns without writing when there is no gatt yet, or the service or characteristic is
        // missing.
        BluetoothGattService service = gatt != null ? gatt.getService(BleGattUuid.Service.IMMEDIATE_ALERT) : null;
        if (service == null || service.getCharacteristic(BleGattUuid.Char.ALERT_LEVEL) == null) return;
        // Only the low 8 bits of level are sent, e.g. 2 becomes 0x02 and 258 also becomes 0x02.
        service.getCharacteristic(BleGattUuid.Char.ALERT_LEVEL).setValue(new byte[]{(byte) level});
        GattRequestManager.getInstance().writeCharacteristic(gatt, service.getCharacteristic(BleGattUuid.Char.ALERT_LEVEL));
    }
}
