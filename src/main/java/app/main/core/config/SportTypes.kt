package app.main.core.config

/** Sport modes. */
object SportTypes {
    /** Walking and running: their track points carry a pace; the other modes carry a speed. */
    @JvmField
    val PACE_TYPES = setOf(0, 1)
}
