/*
 * Response type registered under RET,SET,35. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetSetPacket35 extends PedometerPacket {

    public RetSetPacket35(String packet) {
        super(packet);
    }

    public RetSetPacket35(byte[] packet) {
        super(packet);
    }

    public RetSetPacket35(byte[] packet, String text) {
        super(packet, text);
    }

    public RetSetPacket35(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
