/*
 * Declares a PedometerPacket subtype that adds no behaviour of its own. Each constructor simply
 * delegates to the superclass constructor with the same parameters.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkClockSync extends PedometerPacket {

    public MtkClockSync(String s) {
        super(s);
    }

    public MtkClockSync(byte[] b) {
        super(b);
    }

    public MtkClockSync(byte[] b, String s) {
        super(b,s);
    }

    public MtkClockSync(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
