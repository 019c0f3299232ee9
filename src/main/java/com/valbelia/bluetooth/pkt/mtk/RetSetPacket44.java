/*
 * Response type registered under RET,SET,44, which is the class SetPacket44 accepts as its
 * response. Its own subclass list is empty.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RetSetPacket44 extends PedometerPacket {

    public RetSetPacket44(String packet) {
        super(packet);
    }

    public RetSetPacket44(byte[] packet) {
        super(packet);
    }

    public RetSetPacket44(byte[] packet, String text) {
        super(packet, text);
    }

    public RetSetPacket44(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

}
