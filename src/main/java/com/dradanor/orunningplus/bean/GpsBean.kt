package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import java.util.Date

/** A stored track point of a sport record. */
open class GpsBean(
    var sportId: Int = 0,
    var date: Date? = null,
    var lon: Double? = null,
    var lat: Double? = null,
    var height: Int? = null,
    var distance: Int? = null,
    var pace: Int? = null
) : RealmObject()
