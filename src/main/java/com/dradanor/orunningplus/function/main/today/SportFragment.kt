/*
 * Keeps the chosen mode and day as public state, lets a dialog built in code pick the mode, and
 * asks SportPresenter to load the records on each resume. Clicks on modes and records go to
 * listener objects that receive this fragment, and launchActivity starts any intent from it.
 */
package com.dradanor.orunningplus.function.main.today

import android.app.Dialog
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import app.today.SportModeClickListener
import app.today.SportRecordClickListener
import com.dradanor.fitness4kids.R
import com.dradanor.orunningplus.base.BaseFragment
import com.dradanor.orunningplus.bean.SportModelItem
import com.dradanor.orunningplus.function.main.today.mvp.SportModeAdapter
import com.dradanor.orunningplus.function.main.today.mvp.SportPresenter
import com.dradanor.orunningplus.function.main.today.mvp.SportRecordAdapter
import com.dradanor.orunningplus.view.them.ToolbarTextView
import java.util.Date

/** The Sport page: the day's records of the chosen sport mode; the mode is chosen in a dialog. */
class SportFragment : BaseFragment() {
    /**
     * Used as an index into the modes list in initViews, so it must stay 0, 1 or 2; the starting 1
     * picks the run entry.
     */
    var modelType = 1
    var date = Date()
    val presenter = SportPresenter(this)
    val recordAdapter = SportRecordAdapter()
    lateinit var modelDialog: Dialog

    override fun getLayoutId() = R.layout.fragment_sport

    override fun initViews() {
        // List positions equal their type numbers, which is what makes modes[modelType] valid.
        val modes = listOf(
            SportModelItem(0, getString(R.string.sport_walk)),
            SportModelItem(1, getString(R.string.sport_run)),
            SportModelItem(2, getString(R.string.sport_ride))
        )
        val modeList = RecyclerView(requireContext())
        modeList.layoutManager = LinearLayoutManager(requireContext())
        val modeAdapter = SportModeAdapter(modes)
        modeAdapter.setOnItemClickListener(SportModeClickListener(this, modeList))
        modeList.adapter = modeAdapter
        // The dialog holds only the mode list; it is created once here and shown from the toolbar
        // text.
        modelDialog = Dialog(requireContext()).apply { setContentView(modeList) }

        val modeView = requireView().findViewById<ToolbarTextView>(ViewIds.tv_sport_mode)
        modeView.text = modes[modelType].modelTypeStr
        modeView.setOnClickListener { modelDialog.show() }

        val records = requireView().findViewById<RecyclerView>(R.id.rv_sport)
        records.layoutManager = LinearLayoutManager(requireContext())
        recordAdapter.setOnItemClickListener(SportRecordClickListener(this))
        records.adapter = recordAdapter
    }

    override fun onResume() {
        super.onResume()
        // date is reset to now each time, so returning to the page after midnight loads the new
        // day.
        date = Date()
        presenter.load(date, modelType)
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }
}
