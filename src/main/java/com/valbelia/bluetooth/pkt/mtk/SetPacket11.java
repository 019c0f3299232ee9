/*
 * Packet type registered under SET,11 in PacketFactory whose only accepted response class is
 * RetSetPacket11, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket11 extends PedometerPacket {

    public SetPacket11(String packet) {
        super(packet);
    }

    public SetPacket11(byte[] packet) {
        super(packet);
    }

    public SetPacket11(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,11 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket11(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket11.class
        );
    }
}
