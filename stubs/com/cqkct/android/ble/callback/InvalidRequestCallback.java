/* Stand-in for the BLE library fork's InvalidRequestCallback (not served): the link was gone. */
package com.cqkct.android.ble.callback;

public interface InvalidRequestCallback {
    void onInvalidRequest();
}
