/*
 * Turns a clock-dial request with a single background into a watch-face push. Each start call
 * builds a fresh DialPushController on the held connection and looper and hands it the face stream
 * and bitmaps. It then wraps the returned handle so the caller can cancel the push.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.os.Looper;

import com.valbelia.bluetooth.callback.ClockDialPushCallback;

import java.io.InputStream;

/**
 * Pushes a clock dial with one background, as a watch-face push.
 */
public class ClockDialController {
    private final LeConnection connection;
    private final Looper looper;

    public ClockDialController(LeConnection connection, Looper looper) {
        this.connection = connection;
        this.looper = looper;
    }

    public ClockDialPushController start(Integer id, InputStream in, boolean clearWhenFail, Bitmap background, Bitmap preview,
                                         boolean fixProjClipArea, boolean clipProjInLowSideA, ClockDialPushCallback callback,
                                         boolean forced, String product, String variant) {
        // A null background becomes a null array rather than an array holding null.
        return new ClockDialPushController(new DialPushController(connection, product, variant, looper).pushFace(id, in, clearWhenFail,
                background != null ? new Bitmap[]{background} : null, preview, fixProjClipArea, clipProjInLowSideA, callback, forced));
    }
}
