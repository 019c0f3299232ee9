/*
 * Stores one day of weather in Realm. IncrementaID reads every stored row and returns the highest
 * id plus one, or 1 on an empty table; it ignores the fields of the instance it is called on.
 */
package com.dradanor.orunningplus.bean

import com.vicpin.krealmextensions.query
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/** A stored day of local weather. */
open class LocalWeatherBean : RealmObject() {
    /**
     * Stored ids 1, 2 and 5 make IncrementaID return 6.
     */
    @PrimaryKey
    var id = 0
    var currTemp = 0.0
    var maxTemp = 0.0
    var minTemp = 0.0
    var cityName: String? = null
    var countryName = ""
    var cityId = 0
    var latitude = 0.0
    var longitude = 0.0
    var date = ""
    var weatherCode = 0
    var weatherName = ""
    var weatherDescribe = ""

    /** The next free id. */
    fun IncrementaID(): Int = (LocalWeatherBean().query {}.maxOfOrNull { it.id } ?: 0) + 1
}
