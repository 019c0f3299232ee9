/*
 * Response type registered under RET,GET,69. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetGetPacket69 extends PedometerPacket {

    public RetGetPacket69(String packet) {
        super(packet);
    }

    public RetGetPacket69(byte[] packet) {
        super(packet);
    }

    public RetGetPacket69(byte[] packet, String text) {
        super(packet, text);
    }

    public RetGetPacket69(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
