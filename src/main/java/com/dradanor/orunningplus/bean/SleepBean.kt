package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/**
 * Stored sleep: a night's summary (deep, light and wake minutes), or with subsection one segment
 * of subTime minutes in sleepMode (0 awake, 1 light, 2 deep) starting at hour:minute.
 */
open class SleepBean(
    var macAddress: String? = null,
    var date: Date? = null,
    var subsection: Boolean = false,
    var year: Int = 0,
    var month: Int = 0,
    var week: Int = 0,
    var day: Int = 0,
    var hour: Int = 0,
    var minute: Int = 0,
    var sleepMode: Int = 0,
    var deep: Int = 0,
    var light: Int = 0,
    var wake: Int = 0,
    var subTime: Int = 0
) : RealmObject()
