package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** Stored steps: a day's total, or an hour's when history. */
open class StepBean(
    var macAddress: String? = null,
    var step: Int = 0,
    var distance: Float = 0f,
    var calories: Float = 0f,
    var isHistory: Boolean = false,
    var date: Date? = null,
    var week: Int = 0,
    var year: Int = 0,
    var month: Int = 0,
    var day: Int = 0,
    var hour: Int = 0
) : RealmObject()
