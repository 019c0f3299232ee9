/*
 * Keeps nothing from the connection or the looper; each method either does nothing, declines, or
 * throws.
 */
package com.valbelia.bluetooth.conn;

import android.os.Looper;

import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.FunDo.LePacket;

import java.io.InputStream;

/**
 * Flash-data pushes of a LeConnection. This link has no flash-data protocol, so none starts and
 * no packet is taken from the link.
 */
public class FlashDataController {

    public FlashDataController(LeConnection connection, Looper looper) {
    }

    public PushFlashDataController start(int subFunc, int op, InputStream inputStream, boolean needGps, long totalLength, Integer orderId,
                                         Long resourceAddress, PushFlashDataCallback callback, boolean forced) {
        // Every argument is ignored and every call throws, so callers must not reach this on this
        // link.
        throw new IllegalStateException("flash data push is not supported on this link");
    }

    public boolean offerPacket(LePacket packet) {
        // Always false, which leaves every packet for the caller to handle.
        return false;
    }

    /**
     * Offered requests are ignored, and close has nothing to release.
     */
    public void offerRequest(ConnectionRequest request) {
    }

    public void close() {
    }
}
