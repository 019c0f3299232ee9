/*
 * Subclasses pass a tag and a command type straight to Controller's constructor; nothing else is
 * added here.
 */
package sdk.ble.core;

import com.mediatek.wearable.Controller;

/**
 * A connection to the watch that runs over the wearable link as one of its controllers.
 */
public abstract class BaseConnection extends Controller {

    protected BaseConnection(String tag, int cmdType) {
        super(tag, cmdType);
    }
}
