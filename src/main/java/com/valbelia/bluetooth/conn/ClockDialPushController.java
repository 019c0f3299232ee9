/*
 * A thin wrapper whose cancel goes straight to the handle it was built with; only this package can
 * construct it.
 */
package com.valbelia.bluetooth.conn;

import watchface.push.PushHandle;

/**
 * A clock-dial push under way.
 */
public class ClockDialPushController implements PushHandle {
    private final PushHandle push;

    ClockDialPushController(PushHandle push) {
        this.push = push;
    }

    @Override
    public void cancel() {
        push.cancel();
    }
}
