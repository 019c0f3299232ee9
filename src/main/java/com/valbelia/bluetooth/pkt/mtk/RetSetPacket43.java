/*
 * Response type registered under RET,SET,43, which is the class SetPacket43 accepts as its
 * response. Its own subclass list is empty.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetSetPacket43 extends PedometerPacket {

    public RetSetPacket43(String packet) {
        super(packet);
    }

    public RetSetPacket43(byte[] packet) {
        super(packet);
    }

    public RetSetPacket43(byte[] packet, String text) {
        super(packet, text);
    }

    public RetSetPacket43(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
