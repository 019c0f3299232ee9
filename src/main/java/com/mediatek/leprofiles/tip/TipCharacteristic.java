/*
 * Offers a helper that masks an int to its low nibble. Its read and write support checks log a
 * message and return false for every characteristic.
 */
package com.mediatek.leprofiles.tip;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

public class TipCharacteristic {

    private static final String TAG = "TipCharacteristic";

    /**
     * Keeps only the lowest four bits, so 0x5A becomes 0x0A and 0x10 becomes 0.
     */
    public static int getLowNibble(int characteristicValue) {
        return (characteristicValue & 0x0f);
    }

    
    public boolean checkReadSupported(BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "Not supported Characteristic");
        return false;
    }
    
    public boolean checkWriteSupported(BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "Not supported Characteristic");
        return false;
    }
}
