/*
 * Observable source that logs the size of a prepared list, then emits that list once and
 * completes. Each subscription emits the same list object the source was built with.
 */
package app.ble.sync;

import java.util.List;

import app.core.main.util.AppLog;
import app.util.AppHelper;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class HistoryStepSource implements ObservableOnSubscribe<List<?>> {
    /**
     * The list is emitted as given; a null list fails at subscribe time, when size is called.
     */
    public final List items;

    public HistoryStepSource(List items) {
        this.items = items;
    }

    @Override
    public final void subscribe(ObservableEmitter<List<?>> emitter) {
        AppLog.AppLogger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("历史计步数据 2 ");
        builder.append(this.items.size());
        appLog.log(builder.toString());
        emitter.onNext(this.items);
        emitter.onComplete();
    }
}
