/*
 * Declares a PedometerPacket subtype whose constructors forward unchanged to the superclass. Its
 * resolveSubclasses gives classesOf a one-entry array holding MtkLoopback itself.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkLoopback extends PedometerPacket {

    public MtkLoopback(String s) {
        super(s);
    }

    public MtkLoopback(byte[] b) {
        super(b);
    }

    public MtkLoopback(byte[] b, String s) {
        super(b,s);
    }

    public MtkLoopback(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkLoopback.class});
    }
}
