/*
 * Response type registered under RET,SET,42. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetSetPacket42 extends PedometerPacket {

    public RetSetPacket42(String packet) {
        super(packet);
    }

    public RetSetPacket42(byte[] packet) {
        super(packet);
    }

    public RetSetPacket42(byte[] packet, String text) {
        super(packet, text);
    }

    public RetSetPacket42(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
