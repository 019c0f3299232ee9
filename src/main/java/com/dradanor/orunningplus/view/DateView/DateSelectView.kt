/*
 * Builds its own row of a previous button, a centred date text and a next button. Both day and
 * endDay are kept at the start of a day, and the two buttons step day with Calendar arithmetic.
 * Only button moves reach the listener; the setters just redraw.
 */
package com.dradanor.orunningplus.view.DateView

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.bluetooth.util.DateUtils
import java.util.Calendar
import java.util.Date

/**
 * Picks a day: the previous and next buttons move it by one day, never past the end day, and
 * each move is told to the listener.
 */
class DateSelectView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface onDateChageListener {
        fun OnChage(date: Date)
    }

    private val previous = Button(context).apply { text = "<" }
    private val next = Button(context).apply { text = ">" }
    private val dateText = TextView(context).apply { gravity = Gravity.CENTER }
    /**
     * Start of today, so comparisons with endDay are between midnights.
     */
    private var day = DateUtils.getStartOfDay(Date())
    /**
     * Starts equal to day, so the next button is disabled until setDayEndTime moves the end later.
     */
    private var endDay = day
    private var listener: onDateChageListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(previous)
        addView(dateText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(next)
        previous.setOnClickListener { move(-1) }
        next.setOnClickListener { move(1) }
        show()
    }

    /**
     * Not clamped to endDay, and the listener is not told.
     */
    fun setDayTime(date: Date) {
        day = DateUtils.getStartOfDay(date)
        show()
    }

    fun setDayEndTime(date: Date) {
        endDay = DateUtils.getStartOfDay(date)
        show()
    }

    fun setListener(listener: onDateChageListener) {
        this.listener = listener
    }

    /**
     * Example: day 2 March, endDay 3 March, move(1) gives 3 March, which is allowed; another
     * move(1) gives 4 March, which is after endDay, so nothing changes. The previous button has no
     * lower bound.
     */
    private fun move(days: Int) {
        val cal = Calendar.getInstance()
        cal.time = day
        cal.add(Calendar.DAY_OF_MONTH, days)
        // A move onto endDay itself passes, because after() is false for equal times.
        if (cal.time.after(endDay)) return
        day = cal.time
        show()
        listener?.OnChage(day)
    }

    private fun show() {
        dateText.text = DateUtils.formatDate(day, "yyyy-MM-dd")
        // Next stays enabled only while day is strictly before endDay.
        next.isEnabled = day.before(endDay)
    }
}
