package com.dradanor.orunningplus.bean

import io.realm.RealmObject

/**
 * A stored remind of the watch: remind true for reminders (type 0 sedentary, 1 heart-rate check,
 * 2 water, 3 do-not-disturb, 6 temperature), false for alarms.
 */
open class RemindBean(
    var bleMac: String? = null,
    var remind: Boolean? = null,
    var type: Int? = null,
    var open: Boolean = false,
    var startHour: Int? = null,
    var startMinute: Int? = null,
    var endHour: Int? = null,
    var endMinute: Int? = null,
    var repeat: String? = null,
    var interval: Int? = null,
    var threshold: Int? = null
) : RealmObject()
