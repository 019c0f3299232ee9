package app.googlefit;

import v.u.c.i;

public final class HistoryInitializer extends i implements v.u.b.a {

    public static final HistoryInitializer INSTANCE = new HistoryInitializer();

    public HistoryInitializer() {
        super(0);
    }

    @Override
    public Object invoke() {
        // Runs through GoogleFitHistory.lazyInstance; the null marker argument is ignored.
        return new GoogleFitHistory(null);
    }
}
