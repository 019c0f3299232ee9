/*
 * Forwards a device-list tap as a "DEVICE_SELECT_ONCLICK" EventBus event carrying the tapped
 * DeviceDetailData.
 */
package app.connect

import android.view.View
import app.connect.mvp.DeviceDetailData
import app.core.main.event.BusEvent
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

object DeviceSelectClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        // Throws if the adapter is null or the row is not a DeviceDetailData.
        val data = adapter?.data!![position] as DeviceDetailData
        EventBus.getDefault().post(BusEvent("DEVICE_SELECT_ONCLICK", data))
    }
}
