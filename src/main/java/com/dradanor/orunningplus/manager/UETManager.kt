/*
 * Runs the UTE SDK's connection for the DeviceManager interface. connectDevice registers the
 * service status callback, binds the SDK service and, when bleService is set, attaches the step,
 * heart rate and sleep listeners before connecting by MAC address. The SDK reports the result
 * through OnResult, which stores it for isConnected and broadcasts it.
 */
package com.dradanor.orunningplus.manager

import app.ble.sync.ConnectStateNotifier
import app.ble.sync.DeviceManager
import app.ble.sync.HeartRateChangeListener
import app.ble.sync.ServiceStatusListener
import app.ble.sync.SleepChangeHandler
import app.ble.sync.StepChangeHandler
import app.core.main.util.AppLog
import com.dradanor.orunningplus.OSportApplciation
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo
import com.yc.pedometer.sdk.BluetoothLeService
import com.yc.pedometer.sdk.ICallback
import com.yc.pedometer.sdk.ServiceOperate
import com.yc.pedometer.sdk.SqlOperate

/** The UTE band's session: the SDK's service with the app's listeners, and the band's connection. */
class UETManager private constructor() : DeviceManager, ICallback {
    /**
     * Read by connectDevice; while it is null, connectDevice binds the service but registers no
     * listeners and does not connect.
     */
    @JvmField
    var bleService: BluetoothLeService? = null
    private var connected = false

    override fun connectDevice(device: BluetoothDeviceInfo) {
        // The status callback is set before bindService so the bind result has a listener to
        // reach.
        getServiceOperate().setServiceStatusCallback(ServiceStatusListener(this))
        getServiceOperate().bindService()
        bleService?.run {
            setStepChangeListener(StepChangeHandler(this@UETManager))
            setRateChangeListener(HeartRateChangeListener.instance)
            setSleepChangeListener(SleepChangeHandler.instance)
            // The band is addressed by the MAC address from its scan result.
            connect(device.scanResult.bleDevice.macAddress)
        }
    }

    override fun isConnected() = connected

    /**
     * Only writes a log line.
     */
    fun onStepChanged() = AppLog.log("UET steps changed")

    override fun OnResult(connected: Boolean, status: Int) {
        // This flag is all isConnected reports.
        this.connected = connected
        // Every failed result is broadcast as the reconnect state, never as a plain failure.
        ConnectStateNotifier.getInstance().notifyState(if (connected) "CONNECTION_SUCCESS" else "CONNECTION_FAILED_RECONNECT")
    }

    companion object {
        @JvmField
        val instance = UETManager()
        /**
         * Created lazily on first use, and the same SqlOperate is both given to ServiceOperate and
         * returned by getSqlOperate.
         */
        private val store by lazy { SqlOperate() }
        private val service by lazy { ServiceOperate(OSportApplciation.getContext(), store) }

        @JvmStatic
        fun getServiceOperate() = service

        @JvmStatic
        fun getSqlOperate() = store
    }
}
