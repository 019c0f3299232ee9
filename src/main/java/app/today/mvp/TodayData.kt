package app.today.mvp

/** An item of the Today page: its view type and what it shows. */
class TodayData(val type: Int, val value: Any?)
