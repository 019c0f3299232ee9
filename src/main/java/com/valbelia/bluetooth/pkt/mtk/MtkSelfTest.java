/*
 * Declares a PedometerPacket subtype whose constructors forward to the superclass. Its
 * resolveSubclasses passes classesOf a one-entry array containing MtkSelfTest itself.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkSelfTest extends PedometerPacket {

    public MtkSelfTest(String s) {
        super(s);
    }

    public MtkSelfTest(byte[] b) {
        super(b);
    }

    public MtkSelfTest(byte[] b, String s) {
        super(b,s);
    }

    public MtkSelfTest(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkSelfTest.class});
    }
}
