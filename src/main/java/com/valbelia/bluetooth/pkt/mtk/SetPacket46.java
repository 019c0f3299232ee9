/*
 * Packet type registered under SET,46 in PacketFactory whose only accepted response class is
 * RetSetPacket46, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket46 extends PedometerPacket {

    public SetPacket46(String packet) {
        super(packet);
    }

    public SetPacket46(byte[] packet) {
        super(packet);
    }

    public SetPacket46(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,46 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket46(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                RetSetPacket46.class
        );
    }
}
