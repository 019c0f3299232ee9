/*
 * Stand-in for the watch vendor's fork of the Nordic DFU service (not served): the host service
 * of a firmware update. a(level, message) is sendLogBroadcast.
 */
package com.cqkct.fundo.dfu;

import android.app.IntentService;
import android.content.Intent;

public abstract class DfuBaseService extends IntentService {

    public DfuBaseService() {
        super("DfuBaseService");
    }

    public void a(int level, String message) {
        android.util.Log.println(Math.max(android.util.Log.VERBOSE, Math.min(level, android.util.Log.ASSERT)), "DfuBaseService", message);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
