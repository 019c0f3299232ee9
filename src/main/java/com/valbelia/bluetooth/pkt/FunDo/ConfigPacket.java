/*
 * An uninstantiable factory whose newBuilder presets group 5 on a new LePacket.Builder; callers
 * add the command and payload.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * The configuration commands of the watch's command link, group 5.
 */
public final class ConfigPacket {
    private ConfigPacket() {
    }

    public static LePacket.Builder newBuilder() {
        return LePacket.newBuilder().setGroup(0x05);
    }
}
