/*
 * Stand-in for a request of the BLE library fork (not served): manager runs it
 * (manager.enqueue(request)); the callbacks hear it start, succeed, fail, or find the link gone.
 */
package com.cqkct.android.ble;

import com.cqkct.android.ble.callback.BeforeCallback;
import com.cqkct.android.ble.callback.FailCallback;
import com.cqkct.android.ble.callback.InvalidRequestCallback;
import com.cqkct.android.ble.callback.SuccessCallback;

public class Request {
    public final BleManager manager;
    public BeforeCallback beforeCallback;
    public SuccessCallback successCallback;
    public FailCallback failCallback;
    public InvalidRequestCallback invalidRequestCallback;

    Request(BleManager manager) {
        this.manager = manager;
    }
}
