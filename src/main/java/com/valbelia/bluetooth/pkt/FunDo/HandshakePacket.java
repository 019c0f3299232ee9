/*
 * LePacket.Builder.build returns this type for group 0xFF, so newBuilder's preset group yields a
 * HandshakePacket unless the caller changes the group.
 */
package com.valbelia.bluetooth.pkt.FunDo;

/**
 * The key exchange of the link, group 0xFF.
 */
public class HandshakePacket extends LePacket {

    HandshakePacket(Builder builder) {
        super(builder);
    }

    public static Builder newBuilder() {
        return LePacket.newBuilder().setGroup(0xFF);
    }
}
