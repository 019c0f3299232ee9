/*
 * Supplies the function that GoogleFitHistory's lazy holder runs once to create the shared
 * instance.
 */
package app.googlefit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HistoryInitializer extends Lambda implements Function0 {

    public static final HistoryInitializer INSTANCE = new HistoryInitializer();

    public HistoryInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        return new GoogleFitHistory(null);
    }
}
