package sdk.ble.command;

import sdk.ble.core.ResultCallback;

/**
 * Hears a command sent with Command.send.
 */
public abstract class CommandCallback<T> extends ResultCallback<T> {
}
