package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds no overrides. SetPacket20.resolveSubclasses lists this class as its only entry.
 */
public class MtkRssiReport extends PedometerPacket {

    public MtkRssiReport(String s) {
        super(s);
    }

    public MtkRssiReport(byte[] b) {
        super(b);
    }

    public MtkRssiReport(byte[] b, String s) {
        super(b,s);
    }

    public MtkRssiReport(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
