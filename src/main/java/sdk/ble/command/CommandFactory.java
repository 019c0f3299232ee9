/*
 * with ignores its tag and returns a fresh factory offering every Commands builder.
 */
package sdk.ble.command;

import sdk.ble.core.Commands;

/**
 * The watch's commands, as Commands gives them.
 */
public class CommandFactory extends Commands {

    public static CommandFactory with(Object tag) {
        return new CommandFactory();
    }
}
