/*
 * Declares a PedometerPacket subtype that adds no overrides. Each constructor hands its arguments
 * straight to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkPowerState extends PedometerPacket {

    public MtkPowerState(String s) {
        super(s);
    }

    public MtkPowerState(byte[] b) {
        super(b);
    }

    public MtkPowerState(byte[] b, String s) {
        super(b,s);
    }

    public MtkPowerState(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
