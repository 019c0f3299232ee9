/*
 * A singleton that posts each connection state on the EventBus. For a failed connection it keeps
 * one delayed reconnect pending on the main looper until it fires or is cancelled.
 */
package app.ble.sync

import android.os.Handler
import android.os.Looper
import app.core.main.event.BusEvent
import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens the state of the watch's connection (BLUETOOTH_MESSAGE). A failed connection
 * is tried again after a while, unless the user let the watch go.
 */
class ConnectStateNotifier private constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private val reconnect = Runnable {
        // Checked when the delay ends, so a user disconnect made in the meantime still stops the
        // retry.
        if (!DeviceInfoManager.getInstance().getDeviceInfo().handDisConnect) {
            BleConnectionManager.instance().connect()
        }
    }

    fun notifyState(state: String) {
        EventBus.getDefault().post(BusEvent("BLUETOOTH_MESSAGE", state))
        if (state == "CONNECTION_FAILED_RECONNECT") {
            // Cancelling first means repeated failures leave one pending retry, not several.
            cancelReconnect()
            handler.postDelayed(reconnect, RECONNECT_DELAY)
        }
    }

    fun cancelReconnect() = handler.removeCallbacks(reconnect)

    companion object {
        // Ten seconds between a failure and the retry.
        const val RECONNECT_DELAY = 10_000L
        private val notifier = ConnectStateNotifier()

        @JvmStatic
        fun getInstance() = notifier
    }
}
