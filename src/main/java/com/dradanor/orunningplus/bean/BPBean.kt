package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** A stored blood-pressure reading. */
open class BPBean(
    var macAddress: String? = null,
    var sbp: Int = 0,
    var dbp: Int = 0,
    var isHistory: Boolean = false,
    var date: Date? = null,
    var year: Int = 0,
    var month: Int = 0,
    var week: Int = 0,
    var day: Int = 0
) : RealmObject()
