/*
 * Response type registered under RET,1, the same key its ProtocolInfo annotation names. It has no
 * resolveSubclasses override, so matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

@ProtocolInfo(addedInProtocolVersion = 1.0, usableProtocolVersion = "1.000", key = "RET,1")
public class ReturnPacket1 extends PedometerPacket {

    public ReturnPacket1(String packet) {
        super(packet);
    }

    public ReturnPacket1(byte[] packet) {
        super(packet);
    }

    public ReturnPacket1(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection.
     */
    public ReturnPacket1(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
