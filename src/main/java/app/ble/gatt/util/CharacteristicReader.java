/*
 * Constructing one calls getValue() on the given characteristic; neither the gatt argument nor the
 * value is kept.
 */
package app.ble.gatt.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.NonNull;

public class CharacteristicReader {
    public CharacteristicReader(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic) {
        characteristic.getValue();
    }
}
