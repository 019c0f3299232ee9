/* Stand-in for the MediaTek Wearable SDK (not served): hears the SDK's link to the watch. */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;

public interface WearableListener {
    void onModeSwitch(int mode);

    void onConnectChange(int oldState, int newState);

    void onDeviceChange(BluetoothDevice device);

    void onDeviceScan(BluetoothDevice device);
}
