/*
 * Response type registered under RET,GETC,20. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetGetCPacket20 extends PedometerPacket {

    public RetGetCPacket20(String packet) {
        super(packet);
    }

    public RetGetCPacket20(byte[] packet) {
        super(packet);
    }

    public RetGetCPacket20(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * The factory calls this constructor by reflection.
     */
    public RetGetCPacket20(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
