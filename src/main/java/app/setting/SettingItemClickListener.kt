/*
 * Runs the action stored on a tapped setting row, or only logs when the row has no action.
 */
package app.setting

import android.view.View
import app.core.main.util.AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.orunningplus.bean.SettingItem

object SettingItemClickListener : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        val setItemData = adapter!!.data[position] as SettingItem

        if (setItemData.function == null) {
            AppLog.logger.debug("该项不执行方法  ")
        } else {
            // The stored function must be a no-argument function; any other value makes this cast
            // throw when the row is tapped.
            val function = setItemData.function as () -> Unit
            AppLog.logger.debug("点击可执行方法   " + function)
            function.invoke()
        }
    }
}
