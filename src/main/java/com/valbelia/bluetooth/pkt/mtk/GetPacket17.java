/*
 * Packet type registered under GET,17 in PacketFactory; it carries the parsed fields unchanged and
 * lists only its own class as an accepted response.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket17 extends PedometerPacket {

    public GetPacket17(String packet) {
        super(packet);
    }

    public GetPacket17(byte[] packet) {
        super(packet);
    }

    public GetPacket17(byte[] packet, String text) {
        super(packet, text);
    }

    public GetPacket17(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        // Because the match is on exact runtime class, matchesPacket is true only when the other
        // packet is itself a GetPacket17.
        return classesOf(
                GetPacket17.class
        );
    }

}
