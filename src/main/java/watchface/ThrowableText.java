/*
 * Null gives "null"; otherwise the result is "SimpleName: message", e.g. "IOException: timeout".
 */
package watchface;

import com.valbelia.bluetooth.utils.Utils;

/**
 * A throwable as one line of text.
 */
public final class ThrowableText {
    private ThrowableText() {
    }

    public static String describe(Throwable t) {
        return t == null ? "null" : Utils.describeError(t);
    }
}
