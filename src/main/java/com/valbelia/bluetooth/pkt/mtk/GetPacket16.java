/*
 * Packet type registered under GET,16 in PacketFactory; it carries the parsed fields unchanged and
 * lists only its own class as an accepted response.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket16 extends PedometerPacket {

    public GetPacket16(String packet) {
        super(packet);
    }

    public GetPacket16(byte[] packet) {
        super(packet);
    }

    public GetPacket16(byte[] packet, String text) {
        super(packet, text);
    }

    public GetPacket16(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        // Because the match is on exact runtime class, matchesPacket is true only when the other
        // packet is itself a GetPacket16.
        return classesOf(
                GetPacket16.class
        );
    }

}
