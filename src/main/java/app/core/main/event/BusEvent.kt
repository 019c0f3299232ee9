package app.core.main.event

/** The app's one event on the EventBus: a type and what it carries. */
class BusEvent @JvmOverloads constructor(val type: String, val data: Any? = null)
