/*
 * LePacket.Builder.build creates this type whenever the group is 0xFD, which newBuilder presets;
 * all behaviour comes from LePacket.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * The phone's answer to a watch's message, group 0xFD.
 */
public class ReplyPacket extends LePacket {

    ReplyPacket(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return LePacket.newBuilder().setGroup(0xFD);
    }
}
