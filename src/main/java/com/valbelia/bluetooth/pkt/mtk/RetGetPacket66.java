/*
 * Response type registered under RET,GET,66. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetGetPacket66 extends PedometerPacket {

    public RetGetPacket66(String packet) {
        super(packet);
    }

    public RetGetPacket66(byte[] packet) {
        super(packet);
    }

    public RetGetPacket66(byte[] packet, String text) {
        super(packet, text);
    }

    public RetGetPacket66(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
