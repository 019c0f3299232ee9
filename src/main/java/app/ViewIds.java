package app;

import com.dradanor.fitness4kids.R;

/**
 * The view ids the screens look up.
 */
public final class ViewIds {
    public static final int rv_notifi = R.id.rv_notifi;

    private ViewIds() {
    }
}
