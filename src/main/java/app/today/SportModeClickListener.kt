/*
 * Applies a sport mode picked from the mode dialog. It stores the mode on the fragment, shows its
 * label in the toolbar text, resets the presenter and reloads data for the fragment's current
 * date, then closes the dialog.
 */
package app.today

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.core.main.util.AppLog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dradanor.orunningplus.bean.SportModelItem
import com.dradanor.orunningplus.function.main.today.SportFragment
import com.dradanor.orunningplus.view.them.ToolbarTextView

class SportModeClickListener(val fragment: SportFragment, view: RecyclerView) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any?, BaseViewHolder?>?, view: View?, position: Int) {
        val sportModelItem: SportModelItem = adapter?.data!![position] as SportModelItem
        // Must be set before load, which reads the mode back from fragment.modelType.
        fragment.modelType = sportModelItem.modelType
        AppLog.logger.debug("当前选中  position " + position + "   sportModelItem " + sportModelItem + " ")
        val sportModeView: TextView = fragment.requireView().findViewById<ToolbarTextView>(ViewIds.tv_sport_mode)
        sportModeView.text = sportModelItem.modelTypeStr
        // reset is called before load, so the reload starts from the presenter's reset state.
        fragment.presenter.reset()
        fragment.presenter.load(fragment.date, fragment.modelType)
        // Dismisses only when the dialog is showing, so a tap made without the dialog open still
        // works.
        if (fragment.modelDialog.isShowing)
            fragment.modelDialog.dismiss()
    }
}
