/*
 * Declares a PedometerPacket subtype that adds no overrides. Each of its four constructors passes
 * its arguments unchanged to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkAddressInfo extends PedometerPacket {

    public MtkAddressInfo(String s) {
        super(s);
    }

    public MtkAddressInfo(byte[] b) {
        super(b);
    }

    public MtkAddressInfo(byte[] b, String s) {
        super(b,s);
    }

    public MtkAddressInfo(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
