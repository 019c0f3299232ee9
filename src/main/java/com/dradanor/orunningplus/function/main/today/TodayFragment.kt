/*
 * load resets date to now, then latest picks for each kind the newest row of today from the stored
 * device, and the always-present items get null when nothing matches. Item order is fixed, with
 * sport slotted in third. openActivity and launchActivity start screens from the fragment.
 */
package com.dradanor.orunningplus.function.main.today

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ble.sync.DeviceManager
import app.bluetooth.util.DateUtils
import app.main.core.data.HealthDataRecorder
import app.today.TodayItemClickListener
import app.today.mvp.TodayData
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.StorePageFragment
import com.dradanor.orunningplus.bean.BOBean
import com.dradanor.orunningplus.bean.BPBean
import com.dradanor.orunningplus.bean.ECGBean
import com.dradanor.orunningplus.bean.HeartRateBean
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.bean.StepBean
import com.dradanor.orunningplus.bean.TempBean
import com.dradanor.orunningplus.function.details.DetailsActivity
import com.dradanor.orunningplus.function.main.today.mvp.TodayAdapter
import com.vicpin.krealmextensions.query
import io.realm.RealmObject
import java.util.Date

/**
 * The Today page: today's values from the store, one item each; sport and ECG only when there is
 * one, reloaded as the store changes. A tap opens the item's screen.
 */
class TodayFragment : StorePageFragment() {
    var date = Date()
    private val adapter = TodayAdapter()

    override fun getLayoutId() = R.layout.fragment_today

    override fun initViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.rv_today)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter.setOnItemClickListener(TodayItemClickListener(this))
        list.adapter = adapter
    }

    /** Each of the store's updates reloads its items. */
    override fun follows(type: String) = type.startsWith("UPDATE_TYPE_")

    override fun load() {
        // Refreshing date makes the page roll over to the new day on the first load after
        // midnight.
        date = Date()
        // History step rows give a null date and are dropped, so only live step data counts; a
        // kind with no match gets a null item.
        val items = mutableListOf(
            TodayData(1, latest(StepBean()) { it.date.takeIf { _ -> !it.isHistory } }),
            TodayData(2, latest(HeartRateBean()) { it.date }),
            TodayData(DetailsActivity.TYPE_SLEEP, HealthDataRecorder.getCurrSleep(date)),
            TodayData(5, latest(TempBean()) { it.date }),
            TodayData(8, latest(BPBean()) { it.date }),
            TodayData(9, latest(BOBean()) { it.date })
        )
        // Index 2 puts sport right after heart rate and before sleep.
        latest(SportBean()) { it.date }?.let { items.add(2, TodayData(3, it)) }
        latest(ECGBean()) { it.date }?.let { items.add(TodayData(11, it)) }
        adapter.setNewData(items)
    }

    /** The newest of today's rows of the stored device. */
    private fun <T : RealmObject> latest(bean: T, dateOf: (T) -> Date?): T? {
        val mac = DeviceManager.holder().device().bleAddress
        // Rows are matched on macAddress, then on the same day key as date, and rows with a null
        // date never match; the !! below holds because only dated rows survive.
        return bean.query { equalTo("macAddress", mac) }
            .filter { row -> dateOf(row)?.let { DateUtils.dayKey(it) == DateUtils.dayKey(date) } == true }
            .maxByOrNull { dateOf(it)!! }
    }

    fun openActivity(activity: Class<*>) {
        startActivity(Intent(requireActivity(), activity))
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }
}
