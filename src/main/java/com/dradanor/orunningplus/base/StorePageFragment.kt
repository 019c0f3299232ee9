/*
 * Keeps a page current while it is shown. onResume registers the page on the EventBus and loads
 * it, and onPause unregisters it. In between, each BusEvent whose type follows accepts triggers
 * another load on the main thread.
 */
package com.dradanor.orunningplus.base

import app.core.main.event.BusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** A page of stored values: loaded on resume and, while it is shown, again on each store update it follows. */
abstract class StorePageFragment : BaseFragment() {

    abstract fun load()

    /** Whether an update of this type changes what the page shows. */
    abstract fun follows(type: String): Boolean

    override fun onResume() {
        super.onResume()
        // register checks first, so resuming twice never registers the page twice.
        register(this)
        load()
    }

    override fun onPause() {
        super.onPause()
        unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: BusEvent) {
        if (follows(event.type)) {
            load()
        }
    }
}
