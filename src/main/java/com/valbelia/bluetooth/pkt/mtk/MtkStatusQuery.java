/*
 * Declares a PedometerPacket subtype that adds no overrides. Each constructor forwards its
 * arguments unchanged to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkStatusQuery extends PedometerPacket {

    public MtkStatusQuery(String s) {
        super(s);
    }

    public MtkStatusQuery(byte[] b) {
        super(b);
    }

    public MtkStatusQuery(byte[] b, String s) {
        super(b,s);
    }

    public MtkStatusQuery(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
