/*
 * Packet type registered under SET,10 in PacketFactory whose only accepted response class is
 * RetSetPacket10, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket10 extends PedometerPacket {

    public SetPacket10(String packet) {
        super(packet);
    }

    public SetPacket10(byte[] packet) {
        super(packet);
    }

    public SetPacket10(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,10 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket10(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket10.class
        );
    }
}
