/*
 * Stores readings and settings from the connected wearable in the Realm database and reads sleep
 * back out. Rows are keyed by the address of DeviceHolder's last-connected device unless a method
 * takes an explicit address. Live readings for blood oxygen, pressure, heart rate, temperature,
 * steps and sleep are saved and then announced on EventBus; heart rate and steps are also
 * forwarded to GoogleFitHistory. History and sport methods insert only when no row matches the
 * same key fields. Day-step, reminder and alarm methods delete the old rows first and then save
 * the new ones. Sport sessions may carry GPS track points, which are stored under the new session
 * id with pace or speed worked out between successive points.
 */
package app.main.core.data

import app.bluetooth.util.DateUtils
import app.main.core.config.SportTypes
import app.main.core.config.WeatherCodes
import app.core.main.event.BusEvent
import app.googlefit.GoogleFitHistory
import app.core.main.util.AppLog
import app.bluetooth.util.DateUtils as DateUtil
import app.main.core.util.GeoUtil
import app.core.main.util.PreferenceStore
import com.dradanor.orunningplus.bean.BOBean
import com.dradanor.orunningplus.bean.BPBean
import com.dradanor.orunningplus.bean.CityEntity
import com.dradanor.orunningplus.bean.GpsBean
import com.dradanor.orunningplus.bean.HeartRateBean
import com.dradanor.orunningplus.bean.LocalWeatherBean
import com.dradanor.orunningplus.bean.RemindBean
import com.dradanor.orunningplus.bean.SleepBean
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.bean.StepBean
import com.dradanor.orunningplus.bean.TempBean
import com.vicpin.krealmextensions.create
import com.vicpin.krealmextensions.delete
import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.querySorted
import com.vicpin.krealmextensions.save
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToInt

/**
 * The class has no members of its own; all work is in the companion object.
 */
class HealthDataRecorder {
    companion object Recorder {
        /**
         * The date fields are scratch state shared by every method. A method writes the parts it
         * needs from its Date and reads them back in its Realm query and constructor within the
         * same call. A field a method does not set keeps the value from an earlier call; for
         * example, getHistorySleep leaves hour untouched.
         */
        @JvmField
        var year = 0
        @JvmField
        var month = 0
        @JvmField
        var day = 0
        @JvmField
        var hour = 0
        @JvmField
        var minute = 0
        @JvmField
        var second = 0
        /**
         * Only the save methods fill week, from DateUtil.getWeek; neither read method sets or uses
         * it.
         */
        @JvmField
        var week = 0


        /**
         * Returns the sleep segment rows for the calendar day of date on the last-connected
         * device, or an empty list; no sort is requested.
         */
        fun getHistorySleep(date: Date): List<SleepBean> {
            // Every query in this object that uses lastConnected reads it at call time, so results
            // follow whichever device is current when the method runs.
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)

            // A subsection value of true selects the per-segment rows written by saveSubSleep and
            // saveSubSleepRecord rather than the daily summary row.
            val result =
                SleepBean().query {
                    equalTo("macAddress", macAddress)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("subsection", true)
                }
            return result

        }

        /**
         * Returns that day's summary row, or null if there is none. When several exist, the
         * ascending date sort makes first() the earliest.
         */
        fun getCurrSleep(date: Date): SleepBean? {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)

            val list =
                SleepBean().querySorted(
                    "date",
                    Sort.ASCENDING
                ) {
                    equalTo("macAddress", macAddress)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("subsection", false)
                }
            if (list.isNotEmpty()) {
                return list.first()
            } else {
                return null
            }

        }

        /*
        保存本地天气(历史天气)
         */
        fun saveLocalWeather(cityEntity: CityEntity): List<LocalWeatherBean> {
            // One bean is built, saved and returned for each entry of cityEntity.list, in list
            // order. A null list, main, sys, coord or weather throws through !!. Entries already
            // saved before the throw stay in the database.
            val result: MutableList<LocalWeatherBean> = mutableListOf()
            cityEntity.list!!.forEach {
                val main = it.main
                val weatherModels = it.weather
                val localWeatherBean = LocalWeatherBean()
                // The id comes from IncrementaID before the first save, so each entry is stored as
                // its own row.
                localWeatherBean.id = localWeatherBean.IncrementaID()
                localWeatherBean.currTemp = main!!.temp
                localWeatherBean.maxTemp = main.temp_max
                localWeatherBean.minTemp = main.temp_min
                localWeatherBean.cityName = it.name
                localWeatherBean.countryName = it.sys!!.country.toString()
                localWeatherBean.cityId = it.id
                localWeatherBean.latitude = it.coord!!.lat
                localWeatherBean.longitude = it.coord!!.lon
                // dt is in seconds, and multiplying by 1000L gives the milliseconds Date expects,
                // in Long arithmetic. For example, dt 60 becomes 60,000 ms.
                val date = Date(it.dt * 1000L)
                localWeatherBean.date = DateUtil.formatDate(date, "yyyy-MM-dd")
                // With an empty weather array, the code, name and description keep the bean's
                // defaults.
                if (weatherModels!!.isNotEmpty()) {
                    val code = weatherModels[0].id
                    // 不在任何分组中时保留原始天气代码
                    var weatherTypeCode = code
                    // The groups are tested in order from zero to three, and the first group
                    // containing code decides the result. For example, a code present only in
                    // GROUP_TWO is stored as 2.
                    if (code in WeatherCodes.GROUP_ZERO) {
                        weatherTypeCode = 0
                    } else if (code in WeatherCodes.GROUP_ONE) {
                        weatherTypeCode = 1
                    } else if (code in WeatherCodes.GROUP_TWO) {
                        weatherTypeCode = 2
                    } else if (code in WeatherCodes.GROUP_THREE) {
                        weatherTypeCode = 3
                    }
                    localWeatherBean.weatherCode = weatherTypeCode
                    localWeatherBean.weatherName = weatherModels[0].main.toString()
                    localWeatherBean.weatherDescribe = weatherModels[0].description.toString()
                }
                localWeatherBean.save()
                AppLog.log("保存本地天气   $localWeatherBean ")
                result.add(localWeatherBean)
            }
            return result
        }


        /**
         * Saves a live blood-oxygen reading stamped with the current time. The reading is dropped
         * if it is zero or less, or if it equals the newest live reading for this device.
         */
        fun saveCurrBO(bloodOxygen: Int) {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            // Sorting newest first makes first() the latest live row. History rows are excluded,
            // so a synced past value never suppresses a live one.
            val dataList = BOBean().querySorted("date", Sort.DESCENDING) {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
            }

            if (bloodOxygen > 0) {
                if (dataList.isNotEmpty()) {
                    // Only an exact repeat of the latest value is dropped, however much time has
                    // passed: 97 after 97 is skipped, while 97 after 96 is saved.
                    if (dataList.first().bloodOxygen == bloodOxygen) {
                        AppLog.log("當前血氧無效數據")
                        return
                    }
                }
                // The row takes the time of saving, not a time reported by the watch.
                val date = Date()
                week = DateUtil.getWeek(date)
                year = DateUtils.getYear(date)
                month = DateUtils.getMonth(date)
                day = DateUtils.getDay(date)
                hour = DateUtil.getHour(date)
                minute = DateUtil.getMinute(date)
                second = DateUtil.getSecond(date)

                BOBean(macAddress, bloodOxygen, false, date, year, month, week, day, hour, minute, second).save()
                AppLog.log("saveCurrBO  bo  $bloodOxygen")
                // The event is posted only after a row has actually been saved.
                EventBus.getDefault().post(BusEvent("UPDATE_TYPE_BO", null))
            }
        }

        /**
         * Both values must be above zero. The pair is dropped only when systolic and diastolic
         * both equal the newest live row, so 120/80 after 120/79 is saved.
         */
        fun saveCurrBP(hightBp: Int, lowBpBpBean: Int) {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            val dataList = BPBean().querySorted("date", Sort.DESCENDING) {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
            }
            if (hightBp > 0 && lowBpBpBean > 0) {
                if (dataList.isNotEmpty()) {
                    if (dataList.first().sbp == hightBp && dataList.first().dbp == lowBpBpBean) {
                        AppLog.log("當前血压力無效數據")
                        return
                    }
                }
                val date = Date()

                // BPBean takes only day-level date parts, so hour, minute and second are not set
                // here.
                year = DateUtil.getYear(date)
                month = DateUtil.getMonth(date)
                day = DateUtil.getDay(date)
                week = DateUtil.getWeek(date)

                BPBean(
                    macAddress,
                    hightBp, lowBpBpBean, false, date, year, month, week, day
                ).save()
                AppLog.log("saveCurrBP  hightBp  $hightBp  lowBp $lowBpBpBean")
                EventBus.getDefault().post(BusEvent("UPDATE_TYPE_BP", null))
            }
        }

        /**
         * Follows the same rules as saveCurrBO: the value must be positive and must differ from
         * the newest live heart-rate row of this device.
         */
        fun saveCurrHeartRate(heartRate: Int) {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            val dataList = HeartRateBean().querySorted("date", Sort.DESCENDING) {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
            }

            if (heartRate > 0) {
                if (dataList.isNotEmpty()) {
                    if (dataList.first().heartrate == heartRate) {
                        AppLog.log("當前心率無效數據")
                        return
                    }
                }
                val date = Date()
                week = DateUtil.getWeek(date)
                year = DateUtils.getYear(date)
                month = DateUtils.getMonth(date)
                day = DateUtils.getDay(date)
                hour = DateUtil.getHour(date)
                minute = DateUtil.getMinute(date)
                second = DateUtil.getSecond(date)

                HeartRateBean(
                    macAddress,
                    heartRate, false, date, year, month, week, day, hour, minute, second
                ).save()
                // Unlike the other live readings, this event carries the value itself.
                EventBus.getDefault()
                    .post(
                        BusEvent(
                            "UPDATE_TYPE_HR", heartRate
                        )
                    )
                // Runs only after a successful local save and uses the same Date, so a repeated or
                // non-positive reading reaches neither store.
                GoogleFitHistory.getInstance().insertOrUpdateData(2, heartRate.toFloat(), date)
            }
        }

        /**
         * Replaces the live step total for the day of date rather than adding to it. Every
         * non-history step row for this device and day is deleted before the new row is saved, so
         * repeated calls within a day leave one current total.
         */
        fun saveCurrStep(date: Date, stepCount: Int, distance: Float, calorie: Float) {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            week = DateUtil.getWeek(date)

            year = DateUtils.getYear(date)
            month = DateUtils.getMonth(date)
            day = DateUtils.getDay(date)
            StepBean().delete {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
            }

            // Live rows use the constructor without an hour; the history methods pass the hour as
            // an extra last argument.
            StepBean(
                macAddress,
                stepCount,
                distance,
                calorie,
                false,
                date,
                week,
                year,
                month,
                day
            ).save()
            AppLog.log("发送数据更新步数")
            // The payload is the reading's date, so listeners can tell which day changed.
            EventBus.getDefault()
                .post(
                    BusEvent("UPDATE_TYPE_STEP", date)
                )
            // Steps, calories and distance all go to GoogleFitHistory on every call, with no check
            // on the values.
            GoogleFitHistory.getInstance().insertOrUpdateStep(stepCount, date)
            GoogleFitHistory.getInstance().insertOrUpdateData(0, calorie, date)
            GoogleFitHistory.getInstance().insertOrUpdateData(1, distance, date)
        }

        /**
         * Saves a live temperature stamped with the current time, ignoring values of zero or less.
         */
        fun saveCurrTemp(temp: Float) {
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            val date = Date()
            week = DateUtil.getWeek(date)
            year = DateUtils.getYear(date)
            month = DateUtils.getMonth(date)
            day = DateUtils.getDay(date)
            hour = DateUtil.getHour(date)
            minute = DateUtil.getMinute(date)
            second = DateUtil.getSecond(date)

            // The query matches this device, the current second and the same temperature. Only the
            // same value arriving twice within one clock second counts as a repeat.
            val dataList = TempBean().query {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("hour", hour)
                equalTo("minute", minute)
                equalTo("second", second)
                equalTo("temp", temp)
            }
            // Non-positive temperatures are ignored without logging and without an event.
            if (temp > 0) {
                if (dataList.isNotEmpty()) {
                    if (dataList.first().temp == temp) {
                        AppLog.log("當前體溫重複數據")
                        return
                    }
                }
                TempBean(
                    macAddress,
                    temp, false, date, year, month, week, day, hour, minute, second
                ).save()
                AppLog.log("saveCurrTemp  temp  $temp")
                EventBus.getDefault().post(BusEvent("UPDATE_TYPE_TEMP", null))
            }
        }

        /**
         * Parses lines of the form year|month|day|hour|minute|second|step|lat|lng and saves each
         * as a GpsBean under the given sport id. From the second kept point on, each point gets a
         * distance and a speed value measured from the previous kept point. A model listed in
         * SportTypes.PACE_TYPES gets pace; any other model gets speed.
         */
        fun saveTrackPoints(pointList: List<String>, id: Int, model: Int) {
            if (pointList.isEmpty()) {
                return
            }
            // Today's year, month and day are read as the first three dash-separated fields of the
            // text before the first space.
            val currTime = DateUtil.formatDateTime(Date())
            val currADate = currTime.split(" ".toRegex()).toTypedArray()[0]
            val currentDates =
                currADate.split("-".toRegex()).toTypedArray()
            val currYear = currentDates[0].toInt()
            val currMonth = currentDates[1].toInt()
            val currDay = currentDates[2].toInt()

            // A value of 0 means no point has been kept yet. This value and lastLat/lastLng change
            // only when a point is saved, so a skipped point never becomes the reference for the
            // next one.
            var lastTimeStamp = 0L

            var lastLat = 0.0
            var lastLng = 0.0
            pointList.forEach {
                val hexData = it
                // This return, like the two in the date checks below, is a non-local return from
                // saveTrackPoints, not a skip. The rest of the list is abandoned, while points
                // saved so far remain.
                if (hexData.isEmpty()) {
                    return
                }
                // Fewer than nine fields throws ArrayIndexOutOfBoundsException, and a non-numeric
                // field throws NumberFormatException, both leaving earlier points saved.
                val dataSet =
                    hexData.split("|").toTypedArray()
                val year = dataSet[0].trim().toInt()

                val month = dataSet[1].trim().toInt()
                val day = dataSet[2].trim().toInt()
                val hour = dataSet[3].trim().toInt()
                val min = dataSet[4].trim().toInt()
                val second = dataSet[5].trim().toInt()
                // step is later passed in saveGpsPoint's height slot.
                val step = dataSet[6].trim().toInt()
                val lat = dataSet[7].trim().toDouble()
                val lng = dataSet[8].trim().toDouble()

                // A point with a later year, or a later month within the current year, ends the
                // whole save; day and time are not compared. For example, with the current month
                // 5, a point in month 6 of the same year stops processing.
                if (year > currYear) {
                    AppLog.log("数据异常 year $year")
                    return
                }
                if (year == currYear) {
                    if (month > currMonth) {
                        AppLog.log("数据异常 month $month")
                        return
                    }
                }
                // Builds the yyyy-MM-dd HH:mm:ss text. The date part goes through
                // DateUtil.normalizeDate, and each time part below 10 gets a leading zero, so hour
                // 7, minute 5 and second 9 give 07:05:09.
                val stepTime = DateUtil.normalizeDate(
                    year.toString()
                            + "-" + month +
                            "-" + day
                ) + " " +
                        (if (hour < 10) "0" else "") + hour + ":" +
                        (if (min < 10) "0" else "") + min + ":" +
                        (if (second < 10) "0" else "") + second

                val date = DateUtil.parseDate(stepTime, "yyyy-MM-dd HH:mm:ss")


                // The same text is parsed again with SimpleDateFormat to get epoch milliseconds
                // for the time difference; a text it cannot parse throws ParseException.
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val d: Date = sdf.parse(stepTime)
                val timestamp = d.time.toString()
                val currSec = timestamp.toLong()
                val speed: Int
                var distance: Float = 0F
                if (lastTimeStamp != 0L) {
                    if (model in SportTypes.PACE_TYPES) {//计算配速

                        // Gives whole seconds since the last kept point. Both times come from
                        // second-resolution text, so the division by 1000 leaves no remainder. A
                        // point earlier than the last one gives a negative value.
                        val sourceSec: Int = ((currSec - lastTimeStamp) / 1000).toInt()

                        distance =
                            GeoUtil.distanceBetween(
                                lastLat,
                                lastLng,
                                lat,
                                lng
                            )

                        // Zero distance would divide by zero, and zero seconds would give a pace
                        // of 0, so either case skips the point and keeps the previous reference.
                        if (sourceSec == 0 ||
                            distance == 0F
                        ) {
                            // 无法计算配速的点不保存
                            return@forEach
                        }
                        // Gives seconds per 1000 distance units, which is seconds per kilometre
                        // when distanceBetween returns metres. For example, 10 s over 25 gives
                        // 1000 × 10 / 25 = 400.
                        speed = Math.round(1000 * sourceSec / distance)

                    } else {
                        // The seconds are a Float so that the speed division below is done in
                        // floating point.
                        val itSecond: Float = ((currSec - lastTimeStamp) / 1000).toFloat()
                        distance =
                            GeoUtil.distanceBetween(
                                lastLat,
                                lastLng,
                                lat,
                                lng
                            )
                        // A point in the same whole second as the last kept point gives no speed:
                        // it is skipped as the pace branch skips it.
                        if (itSecond == 0F) {
                            return@forEach
                        }

                        // With distance in metres, metres per second times 3.6 gives km/h. For
                        // example, 25 over 10 s gives 2.5 × 3.6 = 9.
                        speed = (distance / itSecond * 3.6f).roundToInt()//速度变成km
                    }
                } else {
                    // The first kept point has no reference, so it is saved with speed 0 and
                    // distance 0.
                    speed = 0
                }

                // This is set only after the skip checks have passed, so the next point is
                // measured from this one.
                lastTimeStamp = timestamp.toLong()

                // distance is truncated to Int here, so 25.9 is stored as 25.
                saveGpsPoint(
                    id,
                    date,
                    lat,
                    lng,
                    step,
                    distance.toInt(),
                    speed
                )
                // Position is updated together with lastTimeStamp, only for saved points.
                lastLat = lat
                lastLng = lng
            }

        }

        /*
        历史血氧数据
         */
        fun saveHistoryBO(bloodOx: Int, date: Date) {
            // Saves one past blood-oxygen sample at the given date. It counts as a repeat only
            // when a history row for this device has the same value at the same second, so a
            // different value at that second is still saved. No positive check is made and no
            // event is posted.
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress
            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            hour = DateUtil.getHour(date)
            minute = DateUtil.getMinute(date)
            second = DateUtil.getSecond(date)
            week = DateUtil.getWeek(date)

            val boList =
                BOBean().query {
                    equalTo("macAddress", macAddress)
                    equalTo("bloodOxygen", bloodOx)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("hour", hour)
                    equalTo("minute", minute)
                    equalTo("second", second)
                    equalTo("isHistory", true)
                }
            if (boList.isEmpty()) {
                BOBean(macAddress, bloodOx, true, date, year, month, week, day, hour, minute, second).save()
                AppLog.log(" 历史血氧保存  ")
            } else {
                AppLog.log(" 历史血氧数据重复  ")
            }
        }

        /*
        历史心率数据
         */
        fun saveHistoryHeartRate(heartRate: Int, date: Date) {
            // Follows the same duplicate rule as saveHistoryBO: device, value and exact second
            // among history rows. It posts no event and makes no Google Fit call.
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            hour = DateUtil.getHour(date)
            minute = DateUtil.getMinute(date)
            second = DateUtil.getSecond(date)
            week = DateUtil.getWeek(date)

            val hrList =
                HeartRateBean().query {
                    equalTo("macAddress", macAddress)
                    equalTo("heartrate", heartRate)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("hour", hour)
                    equalTo("minute", minute)
                    equalTo("second", second)
                    equalTo("isHistory", true)
                }
            if (hrList.isEmpty()) {
                HeartRateBean(
                    macAddress,
                    heartRate, true, date, year, month, week, day, hour, minute, second
                ).save()
                AppLog.log(" 历史心率保存  ")
            } else {
                AppLog.log(" 历史心率数据重复  ")
            }
        }

        /**
         * Saves one sport session from an explicit device address and date parts. The parameters
         * shadow the companion's date fields, so those fields are left unchanged. The heart, pace
         * and frequency arrays are stored as null, and no GPS points are written here.
         */
        fun saveMultiSport(
            macAddress: String,
            year: Int,
            month: Int,
            day: Int,
            hour: Int,
            minute: Int,
            second: Int,
            model: Int,
            sportTime: Long,
            step: Int,
            distance: Float,
            cal: Float,
            maxHeartRate: Int,
            minHeartRate: Int,
            avgHeartRate: Int,
            maxTone: Int?,
            minTone: Int?,
            avgTone: Int?,
            maxSpeed: Int?,
            minSpeed: Int?,
            avgSpeed: Int?,
            strKey: String?,
            speedKey: String?,
            strTone: String?,
            pointList: List<Any?>?,
            deviceType: Int
        ) {

            // The session date is rebuilt from the parts so that the duplicate query and the
            // stored row use the same Date.
            val newDate = DateUtils.parseDate(
                "$year-$month-$day $hour:$minute:$second",
                "yyyy-MM-dd HH:mm:ss"
            )

            // A session counts as a duplicate when this device already has one with the same date,
            // step count and calories. Other fields are not compared, so a session differing only
            // in distance or heart rate is dropped.
            val dataList = SportBean().query {
                equalTo("macAddress", macAddress)
                equalTo("date", newDate)
                equalTo("step", step)
                equalTo("calories", cal)
            }
            if (dataList.isEmpty()) {
                val sportBean = SportBean()
                // The id comes from IncrementaID before the row is inserted with create(), as in
                // saveSport.
                sportBean.id = sportBean.IncrementaID()
                sportBean.date = newDate
                sportBean.macAddress = macAddress
                sportBean.step = step
                sportBean.distance = distance
                sportBean.model = model

                sportBean.year = year
                sportBean.month = month
                sportBean.day = day
                // Week is derived from the parsed date, not passed in.
                sportBean.week = DateUtil.getWeek(newDate)

                sportBean.sportTime = sportTime
                sportBean.calories = cal
                sportBean.maxHeart = maxHeartRate
                sportBean.minHeart = minHeartRate
                sportBean.avgHeart = avgHeartRate
                sportBean.maxFrequency = maxTone
                sportBean.minFrequency = minTone
                sportBean.avgFrequency = avgTone
                sportBean.maxPace = maxSpeed
                sportBean.minPace = minSpeed
                sportBean.avgPace = avgSpeed
                sportBean.heartArray = null
                sportBean.paceArray = null
                sportBean.frequencyArray = null
                sportBean.deviceType = deviceType

                AppLog.log("DataManger sport ${sportBean}")
                sportBean.create()
                AppLog.log("运动数据保存成功  $sportBean")
            } else {
                AppLog.log("重复运动数据 ")
            }

        }

        /**
         * Saves a session for the last-connected device at date and then its GPS track. The track
         * may arrive as watch text lines or as GpsBean objects.
         */
        fun saveSport(
            date: Date,
            trainingMode: Int,
            sportTime: Long,
            step: Int,
            cal: Float,
            distance: Float,
            maxHeartRate: Int,
            minHeartRate: Int,
            avgHeartRate: Int,
            maxTone: Int?,
            minTone: Int?,
            avgTone: Int?,
            maxSpeed: Int?,
            minSpeed: Int?,
            avgSpeed: Int?,
            strKey: String?,
            speedKey: String?,
            trainingKey: String?,
            pointList: List<Any?>?,
            deviceType: Int
        ) {

            // Uses the same duplicate key as saveMultiSport (device, date, step count and
            // calories), checked before any field is set.
            val dataList =
                SportBean().query {
                    equalTo("macAddress", DeviceHolder.getManager().lastConnected.bleAddress)
                    equalTo("date", date)
                    equalTo("step", step)
                    equalTo("calories", cal)
                }
            // The date parts are filled after the duplicate query, which does not depend on them.
            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            week = DateUtil.getWeek(date)
            if (dataList.isEmpty()) {
                val sportBean = SportBean()
                val bleAddress = DeviceHolder.getManager().lastConnected.bleAddress
                sportBean.id = sportBean.IncrementaID()
                sportBean.date = date
                sportBean.macAddress = bleAddress
                sportBean.step = step
                sportBean.distance = distance
                sportBean.model = trainingMode
                sportBean.year = year
                sportBean.month = month
                sportBean.day = day
                sportBean.week = week
                sportBean.sportTime = sportTime
                sportBean.calories = cal
                sportBean.maxHeart = maxHeartRate
                sportBean.minHeart = minHeartRate
                sportBean.avgHeart = avgHeartRate
                sportBean.maxFrequency = maxTone
                sportBean.minFrequency = minTone
                sportBean.avgFrequency = avgTone
                sportBean.maxPace = maxSpeed
                sportBean.minPace = minSpeed
                sportBean.avgPace = avgSpeed
                // heartArray takes strKey, while the pace and frequency arrays are stored as null.
                sportBean.heartArray = strKey
                sportBean.paceArray = null
                sportBean.frequencyArray = null
                sportBean.deviceType = deviceType
                AppLog.log("DataManger sport ${sportBean}")
                sportBean.create()
                // Track points are handled only after sportBean.create(), and they reference
                // sportBean.id, which was set from IncrementaID above.
                if (pointList != null && pointList.isNotEmpty()) {
                    // The first element's type decides the format for the whole list. Strings go
                    // to saveTrackPoints with the session's id and mode; in the GpsBean branch, a
                    // later element of another type throws ClassCastException, after the session
                    // row has already been created.
                    val value = pointList.first()
                    when (value) {
                        is String -> {
                            saveTrackPoints(
                                pointList.map { it.toString() },
                                sportBean.id, sportBean.model
                            )
                        }
                        is GpsBean -> {
                            // Each copy keeps the point's date, position, height, distance and
                            // pace but takes sportBean.id, linking it to this session. Longitude
                            // precedes latitude, as in saveGpsPoint.
                            pointList.map { it as GpsBean }.forEach { gpsBean ->
                                GpsBean(
                                    sportBean.id, gpsBean.date,
                                    gpsBean.lon,
                                    gpsBean.lat,
                                    gpsBean.height, gpsBean.distance,
                                    gpsBean.pace
                                ).save()
                            }
                        }
                        else -> {
                            AppLog.log("格式不正正確")
                        }
                    }

                }
                AppLog.log("运动数据保存成功  $sportBean")
            } else {
                AppLog.log("重复运动数据 ")
            }
        }


        /**
         * Stores an hourly history step row for the given device unless a history row with the
         * same step count already exists for that hour. week is stored as passed, and the
         * parameters shadow the companion fields.
         */
        fun saveHourStepRecord(
            macAddress: String,
            week: Int,
            year: Int, month: Int, day: Int, hour: Int,
            step: Int, distance: Float, calories: Float
        ) {
            // The row's date carries only the hour, with no minutes or seconds in the text.
            val newDate = DateUtils.parseDate("$year-$month-$day $hour", "yyyy-MM-dd HH")

            val dataList = StepBean().query {
                equalTo("macAddress", macAddress)
                equalTo("step", step)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("hour", hour)
                equalTo("isHistory", true)
            }
            if (dataList.isEmpty()) {
                StepBean(
                    macAddress,
                    step,
                    distance,
                    calories,
                    true,
                    newDate,
                    week,
                    year,
                    month,
                    day,
                    hour
                ).save()
            }

        }

        /*
      历史步数数据
       */
        fun saveHistoryStep(date: Date, step: Int, distance: Float, calorie: Float) {
            // Works like saveHourStepRecord but takes the date parts from date and the address
            // from the last-connected device. It pushes steps, distance and calories to
            // GoogleFitHistory only when a new row is saved. The step count is part of the key, so
            // an hour synced first with 120 steps and later with 150 keeps both rows.
            week = DateUtil.getWeek(date)
            year = DateUtils.getYear(date)
            month = DateUtils.getMonth(date)
            day = DateUtils.getDay(date)
            hour = DateUtils.getHour(date)

            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress
            val stepList =
                StepBean().query {
                    equalTo("macAddress", macAddress)
                    equalTo("step", step)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("hour", hour)
                    equalTo("isHistory", true)
                }
            if (stepList.isEmpty()) {
                StepBean(
                    macAddress,
                    step, distance, calorie, true, date, week, year, month, day, hour
                ).save()
                GoogleFitHistory.getInstance().insertOrUpdateStep(step, date)
                GoogleFitHistory.getInstance().insertOrUpdateData(1, distance, date)
                GoogleFitHistory.getInstance().insertOrUpdateData(0, calorie, date)
            }

        }

        /*
        历史体温数据
         */
        fun saveHistoryTemp(temp: Float, date: Date) {
            // The duplicate key is device, exact second and temperature among history rows. The
            // positive check comes only on the save path, so a non-positive value is dropped
            // silently, while a duplicate is logged.
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress
            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            hour = DateUtil.getHour(date)
            minute = DateUtil.getMinute(date)
            second = DateUtil.getSecond(date)
            week = DateUtil.getWeek(date)
            val tempList =
                TempBean().querySorted(
                    "date",
                    Sort.DESCENDING
                ) {
                    equalTo("macAddress", macAddress)
                    equalTo("isHistory", true)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("hour", hour)
                    equalTo("minute", minute)
                    equalTo("second", second)
                    equalTo("temp", temp)
                }
            if (tempList.isEmpty()) {
                if (temp > 0) {
                    TempBean(
                        macAddress,
                        temp, true, date, year, month, week, day, hour, minute, second
                    ).save()
                }
            } else {
                AppLog.log("體溫重複數據")
            }
        }

        /**
         * Stores one sleep segment for an explicit device and start time; week comes from the
         * parsed date.
         */
        fun saveSubSleepRecord(
            macAddress: String,
            year: Int, month: Int, day: Int, hour: Int,
            minute: Int, sleepMode: Int, subTime: Int
        ) {
            var sleepMode = sleepMode
            // Mode 3 is folded into 1 before both the duplicate query and the save. A segment
            // reported as 3 and one reported as 1, with the same start and subTime, therefore
            // count as the same row.
            if (sleepMode == 3) {
                sleepMode = 1
            }

            // The start time has minute precision; seconds are not part of the text.
            val date = DateUtils.parseDate("$year-$month-$day $hour:$minute", "yyyy-MM-dd HH:mm")

            val sleepList = SleepBean().query {
                equalTo("macAddress", macAddress)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("hour", hour)
                equalTo("minute", minute)
                equalTo("sleepMode", sleepMode)
                equalTo("subTime", subTime)
                equalTo("subsection", true)
            }
            if (sleepList.isEmpty()) {
                // Segment rows set subsection to true and pass zeros in the three slots that
                // saveCurrSleep fills with deep, shallow and wake.
                SleepBean(
                    macAddress, date, true, year, month, DateUtil.getWeek(date), day, hour, minute, sleepMode, 0, 0, 0, subTime
                ).save()
            } else {
                AppLog.log("分段睡眠重复数据")
            }
        }

        /**
         * Does the same as saveSubSleepRecord but takes the time from date and uses the
         * last-connected device. second is set but is not part of the key, so two segments within
         * one minute with equal mode and subTime count as duplicates.
         */
        fun saveSubSleep(date: Date, sleepMode: Int, subTime: Int) {
            var sleepMode = sleepMode
            if (sleepMode == 3) {
                sleepMode = 1
            }
            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            hour = DateUtil.getHour(date)
            minute = DateUtil.getMinute(date)
            second = DateUtil.getSecond(date)

            week = DateUtil.getWeek(date)
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            val sleepList = SleepBean().query {
                equalTo("macAddress", macAddress)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("hour", hour)
                equalTo("minute", minute)
                equalTo("sleepMode", sleepMode)
                equalTo("subTime", subTime)
                equalTo("subsection", true)
            }
            if (sleepList.isEmpty()) {
                AppLog.log("save sub sleep $date  $sleepMode  $subTime")
                SleepBean(
                    macAddress, date, true, year, month, week, day, hour, minute, sleepMode, 0, 0, 0, subTime
                ).save()
            } else {
                AppLog.log("分段睡眠重复数据")
            }
        }


        /*
      当前睡眠数据
       */
        fun saveCurrSleep(date: Date, deep: Int, shallow: Int, wake: Int) {
            // Writes the daily sleep totals only when this device has no summary row for that day
            // yet. Later calls for the same day, even with new totals, change nothing and post no
            // event.
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            year = DateUtil.getYear(date)
            month = DateUtil.getMonth(date)
            day = DateUtil.getDay(date)
            week = DateUtil.getWeek(date)



            val sleepList =
                SleepBean().query {
                    equalTo("macAddress", macAddress)
                    equalTo("year", year)
                    equalTo("month", month)
                    equalTo("day", day)
                    equalTo("subsection", false)
                }
            if (sleepList.isEmpty()) {
                // Summary rows pass zeros where segment rows carry hour, minute, mode and subTime.
                SleepBean(
                    macAddress,
                    date, false, year, month, week, day, 0, 0, 0, deep, shallow, wake, 0
                ).save()
                EventBus.getDefault().post(BusEvent("UPDATE_TYPE_SLEEP", null))
            }
        }


        /*
      写手势
       */
        fun writeGesture(gestureMap: HashMap<String, Any>) {
            // Each key must be present and hold a Boolean; otherwise the cast throws before either
            // preference is written.
            val isRaise = gestureMap["raise"] as Boolean
            val isWrist = gestureMap["wrist"] as Boolean

            PreferenceStore.put("IS_RAISE", isRaise)
            PreferenceStore.put("IS_WRIST", isWrist)

            AppLog.log("--writeGesture raise $isRaise ")
            AppLog.log("--writeGesture wrist $isWrist ")
        }

        /*
     心率自定检测
     */
        fun saveHeartRemind(heartMap: HashMap<String, Any>) {

            // Replaces the device's type-1 reminder. The old row is deleted before the map is
            // read, so a missing or mistyped key throws after the old setting is already gone.
            AppLog.log("保存心率自定检测 $heartMap")
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            RemindBean().delete {
                equalTo("bleMac", macAddress)
                equalTo("type", 1)
            }

            val isOpen = heartMap["enable"] as Boolean
            val startHour = heartMap["startHour"] as Int
            val startMin = heartMap["startMin"] as Int
            val endHour = heartMap["endHour"] as Int
            val endMin = heartMap["endMin"] as Int
            val value = heartMap["interval"] as Int
            // The second argument, true, is the same flag that writeAlarmList sets to false and
            // deletes by, so reminders and alarms are kept apart.
            RemindBean(
                macAddress,
                true, 1, isOpen, startHour, startMin, endHour, endMin, null, value, null
            ).save()
        }

        /*
     久坐提醒
     */
        fun saveSedentaryRemind(sedentaryMap: HashMap<*, *>) {
            // Every value is read before anything is deleted, so a bad map throws and leaves the
            // old type-0 reminder in place. start and end are hours; the minute slots are stored
            // as null.
            AppLog.log("保存久坐提醒 $sedentaryMap")

            val isOpen = sedentaryMap["enable"] as Boolean
            val startHour = sedentaryMap["start"] as Int
            val endHour = sedentaryMap["end"] as Int
            val repeat = sedentaryMap["repeat"] as String?
            val interval = sedentaryMap["time"] as Int
            // Next, repeat is rotated so that its seventh character comes first: "1111100" becomes
            // "0111110". A null repeat throws, and fewer than seven characters throws
            // StringIndexOutOfBoundsException.
            val starus = sedentaryMap["threshold"] as Int

            //日-六   日一二三四五六
            val newRepeat = repeat!!.substring(6, 7) + repeat.substring(0, 6)

            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            // Only rows with remind true and type 0 for the last-connected address are removed.
            RemindBean().delete {
                equalTo(
                    "bleMac",
                    DeviceHolder.getManager().lastConnected.bleAddress
                )
                equalTo("remind", true)
                equalTo("type", 0)
            }
            RemindBean(
                macAddress, true, 0,
                isOpen, startHour, null, endHour, null, newRepeat, interval, starus
            ).save()
        }

        /*
     体温提醒
     */
        fun saveTempRemind(tempRemind: HashMap<*, *>) {
            // Numbers are read through toString().toInt(), so both an Int and a numeric String
            // work. A missing key becomes the text "null" and throws NumberFormatException, before
            // the old type-6 row is deleted.
            AppLog.log("保存体温提醒 $tempRemind")

            val isOpen = tempRemind["enable"] as Boolean
            val startHour = tempRemind["startHour"].toString().toInt()
            val startMin = tempRemind["startMin"].toString().toInt()
            val endHour = tempRemind["endHour"].toString().toInt()
            val endMin = tempRemind["endMin"].toString().toInt()
            val value = tempRemind["interval"].toString().toInt()
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            RemindBean().delete {
                equalTo("bleMac", DeviceHolder.getManager().lastConnected.bleAddress)
                equalTo("type", 6)
            }
            RemindBean(
                macAddress, true, 6, isOpen, startHour, startMin, endHour, endMin, null, value, null
            ).save()


        }

        /**
         * GpsBean takes longitude before latitude, so lat and lng are reordered in the call.
         * height stores whatever the caller passes; saveTrackPoints passes the step count.
         */
        fun saveGpsPoint(
            id: Int,
            date: Date?,
            lat: Double?,
            lng: Double?,
            height: Int?,
            distance: Int?,
            pace: Int?
        ) {
            GpsBean(id, date, lng, lat, height, distance, pace).save()
        }

        /**
         * Uses the same replace-by-day rule as saveCurrStep for an explicit device, with the date
         * at the start of the day. It posts no event and makes no Google Fit calls.
         */
        fun saveDayStep(
            macAddress: String,
            week: Int,
            year: Int, month: Int, day: Int,
            step: Int, distance: Float, calorie: Float
        ) {
            val date = DateUtils.parseDate("$year-$month-$day", "yyyy-MM-dd")
            StepBean().delete {
                equalTo("macAddress", macAddress)
                equalTo("isHistory", false)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
            }
            StepBean(macAddress, step, distance, calorie, false, date, week, year, month, day).save()
        }

        /**
         * Uses the same duplicate rule as saveHistoryHeartRate for an explicit device and explicit
         * time parts; week is stored as given.
         */
        fun saveHeartRateRecord(
            macAddress: String,
            week: Int,
            year: Int, month: Int, day: Int, hour: Int,
            minute: Int, second: Int, heartRate: Int
        ) {
            val date = DateUtils.parseDate(
                "$year-$month-$day $hour:$minute:$second",
                "yyyy-MM-dd HH:mm:ss"
            )
            val hrList = HeartRateBean().query {
                equalTo("macAddress", macAddress)
                equalTo("heartrate", heartRate)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("hour", hour)
                equalTo("minute", minute)
                equalTo("second", second)
                equalTo("isHistory", true)
            }
            if (hrList.isEmpty()) {
                HeartRateBean(
                    macAddress,
                    heartRate, true, date, year, month, week, day, hour, minute, second
                ).save()
                AppLog.log(" 历史心率保存  ")
            } else {
                AppLog.log(" 历史心率数据重复  ")
            }
        }

        /**
         * Inserts a daily summary only when none exists for that day. Both the query and the new
         * row use the last-connected device's address.
         */
        fun saveSleepRecord(
            macAddress: String,
            year: Int, month: Int, day: Int, week: Int,
            deep: Int, shallow: Int, wake: Int
        ) {
            val bleAddress = DeviceHolder.getManager().lastConnected.bleAddress
            val sleepList = SleepBean().query {
                equalTo("macAddress", bleAddress)
                equalTo("year", year)
                equalTo("month", month)
                equalTo("day", day)
                equalTo("subsection", false)
            }
            // The summary date has day precision only.
            val date = DateUtils.parseDate("$year-$month-$day", "yyyy-MM-dd")
            if (sleepList.isEmpty()) {
                SleepBean(
                    bleAddress,
                    date, false, year, month, week, day, 0, 0, 0, deep, shallow, wake, 0
                ).save()
            }
        }


        /*
        闹钟列表
         */
        fun writeAlarmList(alarms: List<HashMap<String, Any>>) {
            //拿到老的数据先删除

            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            // Deletes every row with remind false, without an address filter, before the new list
            // is written. An empty list therefore leaves no alarms stored.
            RemindBean().delete { equalTo("remind", false) }
            if (alarms.isNotEmpty()) {
                alarms.forEach {
                    // The watch's days come Sunday first with a padding eighth character, which is
                    // dropped. Fewer than 7 characters throws.
                    val alarmRepeat = it["repeat"] as String
                    var newRepeat = ""
                    //日-六   日一二三四五六
                    newRepeat = alarmRepeat.substring(0, 7)

                    // Each key must be present with the cast type, or the loop throws, leaving the
                    // alarms before it saved and the old ones deleted.
                    val alarmIsOpen = it["enable"] as Boolean
                    val alarmHour = it["hour"] as Int//小时
                    val alarmMin = it["minute"] as Int//分钟
                    val type = it["type"] as Int
                    var isEffectiveAlarm = true
                    // An alarm is not saved when its hour or minute is 255. A disabled type-0
                    // alarm at 00:00 is also not saved, while the same alarm with enable true is
                    // kept.
                    if (alarmHour == 255 || alarmMin == 255) {
                        isEffectiveAlarm = false
                    } else if (alarmHour == 0 && alarmMin == 0 && !alarmIsOpen && type == 0) {
                        isEffectiveAlarm = false
                    }
                    if (isEffectiveAlarm) {
                        RemindBean(
                            macAddress,
                            false, type, alarmIsOpen, alarmHour, alarmMin, null, null, newRepeat, null, null
                        ).save()
                        AppLog.log("保存闹钟列表  ${it}  $newRepeat")
                    }
                }

            }
            AppLog.log("writeAlarmList 升级闹钟")
            // This event is posted after every call, even when no alarm was saved.
            EventBus.getDefault().post(BusEvent("UPDATE_TYPE_ALARM", null))
        }

        /*
        勿扰模式
         */
        fun saveDisturb(disturbMap: HashMap<String, Any>) {
            // The map is read before the old type-3 row is deleted, so a bad map throws and leaves
            // the old setting in place.
            val isOpen = disturbMap["enable"] as Boolean
            val startHour = disturbMap["startHour"] as Int
            val startMin = disturbMap["startMin"] as Int
            val endHour = disturbMap["endHour"] as Int
            val endMin = disturbMap["endMin"] as Int
            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress

            RemindBean().delete {
                equalTo(
                    "bleMac",
                    macAddress
                )
                equalTo("type", 3)
            }

            RemindBean(
                macAddress,
                true, 3, isOpen, startHour, startMin, endHour, endMin, null, null, null
            ).save()
        }

        /*
        喝水提醒
         */
        fun saveWaterRemind(waterMap: HashMap<String, Any>) {
            // Uses the same repeat rotation as saveSedentaryRemind but keeps start and end minutes
            // and has no threshold. The delete is limited to remind true and type 2, and all
            // values are read before the old row is removed.
            AppLog.log("保存喝水提醒 $waterMap")
            val isOpen = waterMap["enable"] as Boolean
            val startHour = waterMap["startHour"] as Int
            val startMin = waterMap["startMin"] as Int
            val endHour = waterMap["endHour"] as Int
            val endMin = waterMap["endMin"] as Int
            val repeat = waterMap["repeat"] as String?
            val interval = waterMap["interval"] as Int

            //日-六   日一二三四五六
            val newRepeat = repeat!!.substring(6, 7) + repeat.substring(0, 6)

            val macAddress = DeviceHolder.getManager().lastConnected.bleAddress
            RemindBean().delete {
                equalTo("bleMac", macAddress)
                equalTo("remind", true)
                equalTo("type", 2)
            }
            RemindBean(
                macAddress,
                true, 2, isOpen, startHour, startMin, endHour, endMin, newRepeat, interval, null
            ).save()

        }
    }


}
