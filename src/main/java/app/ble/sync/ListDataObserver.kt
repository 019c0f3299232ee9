/*
 * Saves each hour of a history step list under the stored device's address and posts
 * UPDATE_TYPE_STEP when the stream completes.
 */
package app.ble.sync

import app.bluetooth.util.DateUtils
import app.core.main.event.BusEvent
import app.main.core.data.HealthDataRecorder
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/** Stores the watch's steps of each hour, {year "20yy", month, day, hour, step}. */
class ListDataObserver : Observer<List<*>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(hours: List<*>) {
        val macAddress = DeviceManager.instance.device().bleAddress
        for (item in hours) {
            item as Map<*, *>
            // The year arrives as a string and is parsed once for both the date and the record.
            val year = (item["year"] as String).toInt()
            val date = DateUtils.parseDate("$year-${item["month"]}-${item["day"]}", "yyyy-M-d")
            // The week comes from the parsed date; the last two values are stored as zero.
            HealthDataRecorder.saveHourStepRecord(macAddress, DateUtils.getWeek(date), year, item["month"] as Int,
                item["day"] as Int, item["hour"] as Int, item["step"] as Int, 0f, 0f)
        }
    }

    /**
     * An error ends the stream without the update event.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {
        EventBus.getDefault().post(BusEvent("UPDATE_TYPE_STEP"))
    }
}
