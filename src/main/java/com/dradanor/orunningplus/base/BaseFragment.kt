/*
 * Gives the app's pages a fixed setup. onCreateView inflates getLayoutId without attaching it to
 * the container, and onViewCreated then runs initViews, initListener and initData, so those can
 * find views. register skips a subscriber already on the default EventBus, which makes calling it
 * on every resume harmless; unregister does no such check.
 */
package com.dradanor.orunningplus.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's pages: inflates getLayoutId() and, once the view exists, runs initViews,
 * initListener and initData.
 */
open class BaseFragment : Fragment() {

    open fun getLayoutId(): Int = 0
    open fun initViews() {}
    open fun initListener() {}
    open fun initData() {}
    open fun onRefreshData() {}
    open fun onNoDataChanged() {}
    fun onNothingSelected() {}

    /**
     * getLayoutId must be overridden, because its default of 0 is no layout and inflating it
     * throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListener()
        initData()
    }

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
