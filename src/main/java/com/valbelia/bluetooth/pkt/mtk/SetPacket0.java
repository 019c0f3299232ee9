/*
 * Packet type registered under SET,0 in PacketFactory that lists only its own class as an accepted
 * response, compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket0 extends PedometerPacket {

    public SetPacket0(String packet) {
        super(packet);
    }

    public SetPacket0(byte[] packet) {
        super(packet);
    }

    public SetPacket0(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, SET,0 messages
     * would fall back to a plain PedometerPacket.
     */
    public SetPacket0(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                SetPacket0.class
        );
    }
}
