/*
 * Opens the sport details screen for a tapped record by posting its SportBean as a sticky
 * "SPORT_DATE" EventBus event and then launching SportDetailsActivity with no extras.
 */
package app.today

import android.content.Intent
import android.view.View
import app.core.main.event.BusEvent
import org.greenrobot.eventbus.EventBus
import app.core.main.util.AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.orunningplus.bean.SportBean
import com.dradanor.orunningplus.function.details.sportDetails.SportDetailsActivity
import com.dradanor.orunningplus.function.main.today.SportFragment

class SportRecordClickListener(val fragment: SportFragment) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        val sportBean: SportBean = adapter?.data!![position] as SportBean
        AppLog.logger.debug("運動界面  sportBean  $sportBean")
        // A sticky post keeps the event stored, so the details screen gets the bean when it
        // registers after it starts, even though it starts later.
        EventBus.getDefault().postSticky(BusEvent("SPORT_DATE", sportBean))

        val intent: Intent = Intent(fragment.activity, SportDetailsActivity::class.java)
        fragment.launchActivity(intent)
    }
}
