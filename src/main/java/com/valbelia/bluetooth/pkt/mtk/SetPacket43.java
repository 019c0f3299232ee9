/*
 * Packet type registered under SET,43 in PacketFactory whose only accepted response class is
 * RetSetPacket43, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket43 extends PedometerPacket {

    public SetPacket43(String packet) {
        super(packet);
    }

    public SetPacket43(byte[] packet) {
        super(packet);
    }

    public SetPacket43(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,43 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket43(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket43.class
        );
    }
}
