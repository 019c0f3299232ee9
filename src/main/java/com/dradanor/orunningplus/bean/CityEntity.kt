/*
 * Mirrors the weather service's JSON for a city forecast, with field names matching its keys, such
 * as temp_max. Every parameter has a default, so each JVM class gets a no-argument constructor
 * that a parser can fill in.
 */
package com.dradanor.orunningplus.bean

/** A weather forecast for cities, as the weather service returns it. */
class CityEntity(var list: List<City>? = null) {
    class City(
        var id: Int = 0,
        var name: String? = null,
        var dt: Long = 0,
        var main: Main? = null,
        var weather: List<Weather>? = null,
        var sys: Sys? = null,
        var coord: Coord? = null
    )

    class Main(var temp: Double = 0.0, var temp_max: Double = 0.0, var temp_min: Double = 0.0)
    class Weather(var id: Int = 0, var main: String? = null, var description: String? = null)
    class Sys(var country: String? = null)
    class Coord(var lat: Double = 0.0, var lon: Double = 0.0)
}
