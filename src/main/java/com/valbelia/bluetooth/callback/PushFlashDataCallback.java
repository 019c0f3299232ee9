package com.valbelia.bluetooth.callback;

/**
 * Hears a flash-data push.
 */
public interface PushFlashDataCallback {
}
