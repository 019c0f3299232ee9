/*
 * Lazily builds one CurrentTimeServer on the first call and returns it as a LeServer; contexts
 * passed later are ignored.
 */
package com.mediatek.leprofiles.tip;

import android.content.Context;

import com.mediatek.leprofiles.LeServer;

/**
 * The current-time server profile.
 */
public class CtsGattServerProxy {
    private static CurrentTimeServer instance;

    public static LeServer getInstance(Context context) {
        if (instance == null) instance = new CurrentTimeServer(context);
        return instance;
    }
}
