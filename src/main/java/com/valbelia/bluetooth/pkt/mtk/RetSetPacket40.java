/*
 * Response type registered under RET,SET,40. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetSetPacket40 extends PedometerPacket {

    public RetSetPacket40(String packet) {
        super(packet);
    }

    public RetSetPacket40(byte[] packet) {
        super(packet);
    }

    public RetSetPacket40(byte[] packet, String text) {
        super(packet, text);
    }

    public RetSetPacket40(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
