/*
 * Response type registered under RET,GET,64. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetGetPacket64 extends PedometerPacket {

    public RetGetPacket64(String packet) {
        super(packet);
    }

    public RetGetPacket64(byte[] packet) {
        super(packet);
    }

    public RetGetPacket64(byte[] packet, String text) {
        super(packet, text);
    }

    public RetGetPacket64(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
