/*
 * Packet type registered under PS,SET in PacketFactory whose only accepted response class is
 * PsRetPacket, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PsSetPacket extends PedometerPacket {

    public PsSetPacket(String packet) {
        super(packet);
    }

    public PsSetPacket(byte[] packet) {
        super(packet);
    }

    public PsSetPacket(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, PS,SET messages
     * would fall back to a plain PedometerPacket.
     */
    public PsSetPacket(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                PsRetPacket.class
        );
    }

}
