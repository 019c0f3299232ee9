/*
 * A shared consumer that writes one debug log line when a history step list subscription starts.
 */
package app.ble.sync

import app.util.LogUtils
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/** Logs that a history list starts to be stored. */
object SubscribeLogConsumer : Consumer<Disposable> {
    override fun accept(t: Disposable) = LogUtils.d("history steps subscribed")
}
