/* Stand-in for the CRP watch SDK (not served): a watch-face background, its thumbnail (or null) and the compression. */
package com.crrepa.ble.conn.bean;

import android.graphics.Bitmap;

public class CRPWatchFaceBackgroundInfo {
    public final Bitmap background;
    public final Bitmap thumbnail;
    public final int compressionType;

    public CRPWatchFaceBackgroundInfo(Bitmap background, Bitmap thumbnail, int compressionType) {
        this.background = background;
        this.thumbnail = thumbnail;
        this.compressionType = compressionType;
    }
}
