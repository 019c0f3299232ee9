/*
 * An uninstantiable factory whose newBuilder presets group 1; callers set the command and payload.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * The DFU-mode commands of the watch's command link, group 1.
 */
public final class DfuModePacket {
    private DfuModePacket() {
    }

    public static LePacket.Builder newBuilder() {
        return LePacket.newBuilder().setGroup(0x01);
    }
}
