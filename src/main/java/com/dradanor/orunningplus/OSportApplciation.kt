/*
 * Sets up the process at start. It records itself as the app context, subscribes the firmware and
 * weather handlers to the default EventBus once, and builds the remote config from string
 * resources. The context and config live in the companion, so other code reads them through its
 * static accessors. Those accessors throw until onCreate has run.
 */
package com.dradanor.orunningplus

import android.app.Application
import android.content.Context
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.function.firmware.FirmwareChecker
import com.dradanor.orunningplus.function.weather.WeatherUpdater
import com.dradanor.orunningplus.service.BleService
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valbelia.bluetooth.BluetoothHelper
import org.greenrobot.eventbus.EventBus

/**
 * The application: keeps the app context, the remote config with the app's defaults and the
 * BLE service, and starts the watch sessions and the firmware check.
 */
class OSportApplciation : Application() {

    /**
     * Created together with the Application object, before onCreate runs.
     */
    var bleService: BleService? = BleService()

    override fun onCreate() {
        super.onCreate()
        appContext = this
        BluetoothHelper.getInstance()
        // The bus outlives an Application made again in the same process, as under test.
        if (!EventBus.getDefault().isRegistered(FirmwareChecker)) {
            // Only FirmwareChecker is tested, but the two are registered together, so it stands
            // for both.
            EventBus.getDefault().register(FirmwareChecker)
            EventBus.getDefault().register(WeatherUpdater)
        }
        // Each key maps to a string resource, read in the locale in force at start.
        remoteConfig = FirebaseRemoteConfig(
            mapOf(
                "fbrc_def" to getString(R.string.fbrc_def),
                "fbrc_status" to getString(R.string.fbrc_status),
                "appstatus_url" to getString(R.string.appstatus_url),
                "privacypolicy_version" to getString(R.string.privacypolicy_version)
            )
        )
    }

    companion object {
        /**
         * instance is the companion itself, so Java code reaches the companion's members through
         * this field.
         */
        @JvmField
        val instance: Companion = this

        lateinit var appContext: Context

        private lateinit var remoteConfig: FirebaseRemoteConfig

        /**
         * Returns the same context as getContext and the appContext property.
         */
        @JvmStatic
        fun appContext(): Context = appContext

        @JvmStatic
        fun getContext(): Context = appContext

        @JvmStatic
        fun firebaseConfig(): FirebaseRemoteConfig = remoteConfig
    }
}
