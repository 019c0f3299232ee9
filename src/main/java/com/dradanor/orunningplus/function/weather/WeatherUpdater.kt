/*
 * Listens on the event bus for the firmware check event and then fetches weather for the user's
 * stored coordinates. The JSON body is parsed into CityEntity and saved through
 * HealthDataRecorder. The first saved day goes to the device manager along with the full day list.
 * Any failure is only logged and waits for the next firmware check.
 */
package com.dradanor.orunningplus.function.weather

import app.ble.sync.DeviceManager
import app.core.main.event.BusEvent
import app.core.main.util.AppLog
import app.core.main.util.PreferenceStore
import app.main.core.data.HealthDataRecorder
import com.dradanor.orunningplus.bean.CityEntity
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URL

/**
 * Gives the connected watch the weather at the stored location whenever its firmware is checked
 * (after its init queue, and on each resume while it is connected). The server, which the
 * WEATHER_SERVER setting names (default http://localhost:8080), answers
 * /weather?lat=<latitude>&lon=<longitude> with the JSON that CityEntity models.
 */
object WeatherUpdater {

    /**
     * BACKGROUND delivery keeps the blocking network read off the main thread when the event is
     * posted from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: BusEvent) {
        // Every other event type is ignored.
        if (event.type == "FIRMWARE_CHECK_VERSION_AUTO") {
            update()
        }
    }

    /** Stores the server's weather and sends its first day to the watch. */
    private fun update() {
        val manager = DeviceManager.holder()
        val user = manager.userInfo()
        // A latitude and longitude both of 0.0 are taken to mean no location has been stored, so
        // no request is made.
        if (user.latitude == 0.0 && user.longitude == 0.0) {
            AppLog.warn("weather: no stored location")
            return
        }
        try {
            // readText blocks until the whole body arrives; the coordinates are appended as Kotlin
            // prints doubles, e.g. 31.2 and 121.5 give lat=31.2&lon=121.5.
            val body = URL(PreferenceStore.getString("WEATHER_SERVER", "http://localhost:8080") + "/weather?lat=" + user.latitude + "&lon=" + user.longitude).readText()
            val days = HealthDataRecorder.saveLocalWeather(Gson().fromJson(body, CityEntity::class.java))
            // first() throws NoSuchElementException when nothing was saved; the catch below then
            // logs it and the watch gets nothing.
            val today = days.first()
            manager.setWeather(today.date, today.currTemp, today.maxTemp, today.minTemp, today.weatherCode, days)
        } catch (e: Exception) {
            AppLog.warn("weather failed $e")
        }
    }
}
