/*
 * Stand-in for the value-changed callback holder of the BLE library fork (not served): callback
 * hears each notification of its characteristic.
 */
package com.cqkct.android.ble;

import com.cqkct.android.ble.callback.DataReceivedCallback;

public class ValueChangedCallback {
    public DataReceivedCallback callback;
}
