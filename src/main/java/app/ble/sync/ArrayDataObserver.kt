/*
 * Takes one night's sleep array per onNext, turns the watch's clock times into dated segments,
 * records each finished segment and then the night's totals through HealthDataRecorder, and posts
 * UPDATE_TYPE_SLEEP once the stream completes.
 */
package app.ble.sync

import app.bluetooth.util.DateUtils
import app.core.main.event.BusEvent
import app.main.core.data.HealthDataRecorder
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

/**
 * Stores a night's sleep from the watch, [year, month, day, segments of sleepMode, sleepHour and
 * sleepMinute]: each segment lasts until the next one starts (past midnight on the next day), and
 * the night's awake, light and deep minutes go to the day it ended on.
 */
class ArrayDataObserver : Observer<Array<*>> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(sleep: Array<*>) {
        val day = DateUtils.parseDate("${sleep[0]}-${sleep[1]}-${sleep[2]}", "yyyy-M-d")
        val minutesByMode = IntArray(3)
        var previous: java.util.Date? = null
        var previousMode = 0
        for (segment in sleep[3] as List<*>) {
            segment as Map<*, *>
            // Example: 23:30 mode 1, 01:00 mode 2, 06:00 mode 0 gives 90 minutes of mode 1 and 300
            // of mode 2, and both 01:00 and 06:00 move to the next day.
            var start = java.util.Date(day.time + ((segment["sleepHour"] as Int) * 60 + segment["sleepMinute"] as Int) * 60_000L)
            if (previous != null && start.before(previous)) {
                start = java.util.Date(start.time + 24 * 3600_000L)
            }
            // A segment's length is known only when the next one starts, so the last segment is
            // not saved as a sub sleep; its start becomes the night's end.
            if (previous != null) {
                val minutes = ((start.time - previous.time) / 60_000L).toInt()
                HealthDataRecorder.saveSubSleep(previous, previousMode, minutes)
                // sleepMode indexes the three-slot array, so it must be 0, 1 or 2.
                minutesByMode[previousMode] += minutes
            }
            previous = start
            previousMode = segment["sleepMode"] as Int
        }
        if (previous != null) {
            HealthDataRecorder.saveCurrSleep(previous, minutesByMode[2], minutesByMode[1], minutesByMode[0])
        }
    }

    /**
     * Errors are dropped, and a failed stream never reaches onComplete, so it posts no update.
     */
    override fun onError(e: Throwable) {}

    override fun onComplete() {
        EventBus.getDefault().post(BusEvent("UPDATE_TYPE_SLEEP"))
    }
}
