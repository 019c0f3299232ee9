package com.valbelia.bluetooth.callback;

import watchface.push.PushListener;

/**
 * Hears a clock-dial push.
 */
public interface ClockDialPushCallback extends PushListener {
}
