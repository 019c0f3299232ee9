/*
 * Declares a PedometerPacket subtype with no overrides. All four constructors forward their
 * arguments unchanged to the matching superclass constructors.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkBufferReport extends PedometerPacket {

    public MtkBufferReport(String s) {
        super(s);
    }

    public MtkBufferReport(byte[] b) {
        super(b);
    }

    public MtkBufferReport(byte[] b, String s) {
        super(b,s);
    }

    public MtkBufferReport(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
