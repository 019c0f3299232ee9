/*
 * Stores one sport record in Realm: totals, heart-rate, pace and frequency statistics, and the
 * series kept as strings. IncrementaID returns the highest stored id plus one, or 1 on an empty
 * table.
 */
package com.dradanor.orunningplus.bean

import com.vicpin.krealmextensions.query
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

/** A stored sport record. */
open class SportBean : RealmObject() {
    /**
     * With ids 1, 2 and 5 stored, the next is 6. Two records built before either is saved get the
     * same id.
     */
    @PrimaryKey
    var id = 0
    var date: Date? = null
    var macAddress: String? = null
    var step = 0
    var distance = 0f
    var model = 0
    var year = 0
    var month = 0
    var day = 0
    var week = 0
    var sportTime = 0L
    var calories = 0f
    var maxHeart = 0
    var minHeart = 0
    var avgHeart = 0
    /**
     * Frequency and pace statistics are nullable, unlike heart rate, so a record may lack them.
     */
    var maxFrequency: Int? = null
    var minFrequency: Int? = null
    var avgFrequency: Int? = null
    var maxPace: Int? = null
    var minPace: Int? = null
    var avgPace: Int? = null
    var heartArray: String? = null
    var paceArray: String? = null
    var frequencyArray: String? = null
    var deviceType = 0

    /** The next free id. */
    fun IncrementaID(): Int = (SportBean().query {}.maxOfOrNull { it.id } ?: 0) + 1
}
