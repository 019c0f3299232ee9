/*
 * Stores the user's profile in Realm. A new object starts at weight 60, 8000 steps, 300 calories,
 * distance 5, and strides of 70 and 90.
 */
package com.dradanor.orunningplus.bean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** The user's stored profile: one row, replaced on each save. */
open class UserInfo : RealmObject() {
    @PrimaryKey
    var id = 0
    var latitude = 0.0
    var longitude = 0.0
    var weight = 60f
    var stepGoal = 8000
    var caloriesGoal = 300f
    var distanceGoal = 5f
    var walkingStride = 70f
    var runningStride = 90f
}
