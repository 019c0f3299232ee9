/*
 * Response type registered under RET,GET,65. It has no resolveSubclasses override, so its list is
 * empty and matchesPacket is always false.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetGetPacket65 extends PedometerPacket {

    public RetGetPacket65(String packet) {
        super(packet);
    }

    public RetGetPacket65(byte[] packet) {
        super(packet);
    }

    public RetGetPacket65(byte[] packet, String text) {
        super(packet, text);
    }

    public RetGetPacket65(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
