/* Stand-in for the data holder of the BLE library fork (not served): b is the bytes. */
package com.cqkct.android.ble.data;

public class a {
    public final byte[] b;

    public a(byte[] b) {
        this.b = b;
    }
}
