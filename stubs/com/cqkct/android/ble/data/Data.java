/* Stand-in for the data holder of the BLE library fork (not served): value is the bytes. */
package com.cqkct.android.ble.data;

public class Data {
    public final byte[] value;

    public Data(byte[] value) {
        this.value = value;
    }
}
