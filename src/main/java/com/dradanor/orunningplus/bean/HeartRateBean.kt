package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** A stored heart-rate reading. */
open class HeartRateBean(
    var macAddress: String? = null,
    var heartrate: Int = 0,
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
