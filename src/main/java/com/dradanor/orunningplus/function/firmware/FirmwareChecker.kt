/*
 * Handles two EventBus events off the main thread. FIRMWARE_CHECK_VERSION_AUTO fetches the
 * server's XML for the stored watch's bracelet type and, when that version is newer, posts
 * FIRMWARE_NEW_VERSION_AVAILABLE with the version and file address.
 * FIRMWARE_JUMP_DEVICEOTAMANAGERACTIVITY downloads the file into the cache directory and opens
 * FirmwareUpdateActivity on its path. A network or parse failure is logged and ends that step with
 * nothing posted or opened.
 */
package com.dradanor.orunningplus.function.firmware

import android.content.Intent
import app.ble.sync.DeviceManager
import app.core.main.event.BusEvent
import app.core.main.util.AppLog
import app.core.main.util.PreferenceStore
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.FirmVersionBean
import com.valbelia.bluetooth.utils.FileDownloader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.net.URL

/**
 * Asks the firmware server for the connected watch's newest firmware, and fetches it for the
 * update screen. The server, which the FIRMWARE_SERVER setting names (default
 * http://localhost:8080), holds for each bracelet type /firmware/<type>.xml, such as
 * `<version>1.0.1</version><url>address of the file</url>`.
 */
object FirmwareChecker {

    /**
     * BACKGROUND keeps these blocking network calls off the main thread. An event posted from a
     * background thread runs on that same thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: BusEvent) {
        when (event.type) {
            "FIRMWARE_CHECK_VERSION_AUTO" -> check()
            "FIRMWARE_JUMP_DEVICEOTAMANAGERACTIVITY" -> update(event.data as FirmVersionBean)
        }
    }

    /** Offers the server's firmware when it is newer than the watch's. */
    private fun check() {
        val info = DeviceManager.holder().device()
        try {
            // readText blocks until the whole body has arrived. A null bracelet type puts the text
            // null into the path.
            val body = URL(PreferenceStore.getString("FIRMWARE_SERVER", "http://localhost:8080") + "/firmware/" + info.braceletType + ".xml").readText()
            // Takes the first version element's text without spaces. No match makes !! throw, and
            // the catch below logs it.
            val version = Regex("<version>\\s*(\\S+)\\s*</version>").find(body)!!.groupValues[1]
            val url = Regex("<url>\\s*(\\S+)\\s*</url>").find(body)!!.groupValues[1]
            // A watch with no version counts as 0, so any non-zero server version is newer.
            if (newer(version, info.version ?: "")) {
                EventBus.getDefault().post(BusEvent("FIRMWARE_NEW_VERSION_AVAILABLE", FirmVersionBean(version, url)))
            }
        } catch (e: Exception) {
            // Catches every Exception, including a bad URL, a failed read and a missing element.
            AppLog.warn("firmware check failed $e")
        }
    }

    /** Compares dotted versions part by part, as numbers. */
    private fun newer(version: String, than: String): Boolean {
        // Non-numeric parts count as 0, so 1.0.1b gives 1, 0, 0.
        val a = version.split('.').map { it.toIntOrNull() ?: 0 }
        val b = than.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            // Missing parts count as 0, so 1.0 equals 1.0.0. For 1.0.10 against 1.0.9 the third
            // part gives 10 − 9 = 1, so it is newer.
            val difference = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (difference != 0) {
                return difference > 0
            }
        }
        // Equal versions are not newer.
        return false
    }

    /** Downloads the firmware and opens the update screen on it. */
    private fun update(firmware: FirmVersionBean) {
        val context = OSportApplciation.appContext()
        // The file is named after the URL's last path segment; for example, a URL ending in
        // /fw/1.0.1.zip is saved as 1.0.1.zip.
        val file = File(context.cacheDir, firmware.url.substringAfterLast('/'))
        try {
            // Blocks until the download ends; on failure no screen opens.
            FileDownloader.download(firmware.url, file)
        } catch (e: Exception) {
            AppLog.warn("firmware download failed $e")
            return
        }
        // NEW_TASK is needed because the application context, not an activity, starts the screen.
        context.startActivity(Intent(context, FirmwareUpdateActivity::class.java).putExtra("FirmwarePath", file.path)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
