/*
 * Declares a PedometerPacket subtype with no overrides. All four constructors delegate directly to
 * the superclass with the same arguments.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkScanResult extends PedometerPacket {

    public MtkScanResult(String s) {
        super(s);
    }

    public MtkScanResult(byte[] b) {
        super(b);
    }

    public MtkScanResult(byte[] b, String s) {
        super(b,s);
    }

    public MtkScanResult(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
