/*
 * Chooses a detail screen from the tapped row's view type. Types 3 and 11 pass the row's SportBean
 * or ECGBean as sticky EventBus events. Types 5, 8 and 9 pass fragment.date.time as the
 * "TodayDate" extra. Any other type opens DetailsActivity with the type as an extra and the date
 * as a sticky event.
 */
package app.today

import android.content.Intent
import android.view.View
import app.core.main.event.BusEvent
import org.greenrobot.eventbus.EventBus
import app.today.mvp.TodayData
import app.core.main.util.AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.orunningplus.bean.ECGBean
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.function.details.DetailsActivity
import com.dradanor.orunningplus.function.details.bpDeatails.BPDetailsActivity
import com.dradanor.orunningplus.function.details.sportDetails.SportDetailsActivity
import com.dradanor.orunningplus.function.details.tempDeatails.TempDetailsActivity
import com.dradanor.orunningplus.function.ecg.HrvActivity
import com.dradanor.orunningplus.function.main.today.TodayFragment
import com.dradanor.osportplus.function.bloodoxygen.BloodOxygenActivity

class TodayItemClickListener(val fragment: TodayFragment) : BaseQuickAdapter.OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        // The view type alone picks the branch; the row data is read and cast only for types 3 and
        // 11.
        val type: Int = adapter!!.getItemViewType(position)
        when (type) {
            3 -> {
                AppLog.logger.debug("多布局识别:   3")
                val data = adapter.data[position] as TodayData
                // Row values of type 3 must be a SportBean, or the cast throws.
                val sportBean: SportBean = data.value as SportBean
                EventBus.getDefault().postSticky(BusEvent("SPORT_DATE", sportBean))
                fragment.openActivity(SportDetailsActivity::class.java)
            }
            9 -> {
                AppLog.logger.debug("layout type is bo")
                Intent(fragment.activity, BloodOxygenActivity::class.java).apply { putExtra("TodayDate", fragment.date.time) }.run { fragment.launchActivity(this) }
            }
            11 -> {
                val data = adapter.data[position] as TodayData
                val ecgBean = data.value as ECGBean
                // The activity is opened before the event is posted; because the post is sticky, a
                // subscriber that registers first still receives it once it arrives.
                fragment.openActivity(HrvActivity::class.java)
                EventBus.getDefault().postSticky(BusEvent("ECG_DETAIL_DATA", ecgBean))
            }
            8 -> {
                AppLog.logger.debug("layout type is bo")
                Intent(fragment.activity, BPDetailsActivity::class.java).apply { putExtra("TodayDate", fragment.date.time) }.run { fragment.launchActivity(this) }
            }
            5 -> {
                AppLog.logger.debug("layout type is temp")
                Intent(fragment.activity, TempDetailsActivity::class.java).apply { putExtra("TodayDate", fragment.date.time) }.run { fragment.launchActivity(this) }
            }
            else -> {
                val intent: Intent = Intent(fragment.activity, DetailsActivity::class.java)
                // The unmatched view type is passed on as TodayDataType, so DetailsActivity learns
                // which kind of row was tapped.
                intent.putExtra("TodayDataType", type)
                fragment.launchActivity(intent)
                // The date goes out as a sticky event, not as an extra as in the branches above.
                EventBus.getDefault().postSticky(BusEvent("TodayDate", fragment.date))
            }
        }
    }

}
