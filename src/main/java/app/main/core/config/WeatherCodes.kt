package app.main.core.config

/** The weather service's condition codes in the watch's four weather groups. */
object WeatherCodes {
    /** Clear. */
    val GROUP_ZERO = setOf(800)

    /** Clouds, mist and fog. */
    val GROUP_ONE = (801..804).toSet() + (701..781)

    /** Thunderstorm, drizzle and rain. */
    val GROUP_TWO = (200..232).toSet() + (300..321) + (500..531)

    /** Snow. */
    val GROUP_THREE = (600..622).toSet()
}
