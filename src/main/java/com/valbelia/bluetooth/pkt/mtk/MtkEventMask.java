/*
 * Declares a PedometerPacket subtype that adds no overrides. Each of its four constructors
 * forwards its arguments unchanged to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkEventMask extends PedometerPacket {

    public MtkEventMask(String s) {
        super(s);
    }

    public MtkEventMask(byte[] b) {
        super(b);
    }

    public MtkEventMask(byte[] b, String s) {
        super(b,s);
    }

    public MtkEventMask(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
