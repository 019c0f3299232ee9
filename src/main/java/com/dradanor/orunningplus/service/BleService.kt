/*
 * Holds one flag that stays false until onCallPermissionGranted sets it, and nothing here sets it
 * back.
 */
package com.dradanor.orunningplus.service

import app.core.main.util.AppLog

/**
 * The app's BLE service as the main screen sees it: it learns when the call log may be read, so
 * that incoming calls can be told to the watch.
 */
class BleService {
    var callPermissionGranted = false

    fun onCallPermissionGranted() {
        callPermissionGranted = true
        AppLog.info("call permission granted")
    }
}
