/*
 * Exposes the command service UUID as an alias of CommandDfuProtocol.PRIMARY_SERVICE_UUID, so both
 * names hold the same value.
 */
package app.ota.microdfu;

import java.util.UUID;

/**
 * The watch's own command service, which takes the DFU commands.
 */
public final class FunDoDfuProtocol {
    public static final UUID FUNDO_SERVICE_UUID = CommandDfuProtocol.PRIMARY_SERVICE_UUID;

    private FunDoDfuProtocol() {
    }
}
