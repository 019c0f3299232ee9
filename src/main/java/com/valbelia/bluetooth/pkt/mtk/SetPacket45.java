/*
 * Packet type registered under SET,45. It has no resolveSubclasses override, so its list is empty
 * and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket45 extends PedometerPacket {

    public SetPacket45(String packet) {
        super(packet);
    }

    public SetPacket45(byte[] packet) {
        super(packet);
    }

    public SetPacket45(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection.
     */
    public SetPacket45(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
