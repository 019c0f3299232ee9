/*
 * An uninstantiable factory whose newBuilder presets group 6; the command and payload are left to
 * callers.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * The flash commands of the watch's command link, group 6.
 */
public final class FlashPacket {
    private FlashPacket() {
    }

    public static LePacket.Builder newBuilder() {
        return LePacket.newBuilder().setGroup(0x06);
    }
}
