/*
 * Packet type registered under SET,12 in PacketFactory whose only accepted response class is
 * RetSetPacket12, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket12 extends PedometerPacket {

    public SetPacket12(String packet) {
        super(packet);
    }

    public SetPacket12(byte[] packet) {
        super(packet);
    }

    public SetPacket12(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,12 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket12(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket12.class
        );
    }
}
