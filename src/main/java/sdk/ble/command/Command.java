/*
 * Binds a packet and a reply parser to the request machinery; send just enqueues with the given
 * callback, so connection must be set first.
 */
package sdk.ble.command;

import com.valbelia.bluetooth.pkt.FunDo.LePacket;

import java.util.function.Function;

import sdk.ble.core.CommandRequest;

/**
 * A command request, sent with a CommandCallback.
 */
public class Command extends CommandRequest {

    public Command(LePacket packet, Function<byte[], Object> result) {
        super(packet, result);
    }

    public void send(CommandCallback callback) {
        enqueue(callback);
    }
}
