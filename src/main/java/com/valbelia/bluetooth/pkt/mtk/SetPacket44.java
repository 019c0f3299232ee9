/*
 * Packet type registered under SET,44 in PacketFactory whose only accepted response class is
 * RetSetPacket44, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket44 extends PedometerPacket {

    public SetPacket44(String packet) {
        super(packet);
    }

    public SetPacket44(byte[] packet) {
        super(packet);
    }

    public SetPacket44(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,44 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket44(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket44.class
        );
    }
}
