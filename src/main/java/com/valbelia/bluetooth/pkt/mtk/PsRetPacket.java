/*
 * Response type registered under PS,RET. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PsRetPacket extends PedometerPacket {

    public PsRetPacket(String packet) {
        super(packet);
    }

    public PsRetPacket(byte[] packet) {
        super(packet);
    }

    public PsRetPacket(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection for PS,RET messages.
     */
    public PsRetPacket(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
