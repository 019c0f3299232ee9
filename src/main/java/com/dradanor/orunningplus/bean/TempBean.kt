package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** A stored body-temperature reading. */
open class TempBean(
    var macAddress: String? = null,
    var temp: Float = 0f,
    var isHistory: Boolean = false,
    var date: Date? = null,
    var year: Int = 0,
    var month: Int = 0,
    var week: Int = 0,
    var day: Int = 0,
    var hour: Int = 0,
    var minute: Int = 0,
    var second: Int = 0
) : RealmObject()
