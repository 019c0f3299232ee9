package app.ble.sync;

import java.util.List;

import app.ble.util.AppLog;
import app.util.AppHelper;
import t.a.u_2;
import t.a.v_2;

/**
 * Emits the whole list as a single item and then completes, after logging its size. An empty list
 * is still emitted once.
 */
public final class HistoryStepSource<T> implements v_2 {
    public final List $items;

    public HistoryStepSource(List list) {
        this.$items = list;
    }

    @Override
    public final void subscribe(u_2 emitter) {
        AppLog.Logger appLog = AppLog.logger;
        StringBuilder builder = AppHelper.newBuilderFrom("历史计步数据 2 ");
        builder.append(this.$items.size());
        appLog.log(builder.toString());
        emitter.onNext(this.$items);
        emitter.onComplete();
    }
}
