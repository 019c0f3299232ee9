/*
 * Gathers three view ids from the generated R class as constants, so screens look them up in one
 * place.
 */
package app;

import com.dradanor.fitness4kids.R;

/**
 * The view ids the screens look up.
 */
public final class ViewIds {
    public static final int rv_notifi = R.id.rv_notifi;
    public static final int rv_devices = R.id.rv_devices;
    public static final int tv_sport_mode = R.id.tv_sport_mode;

    private ViewIds() {
    }
}
