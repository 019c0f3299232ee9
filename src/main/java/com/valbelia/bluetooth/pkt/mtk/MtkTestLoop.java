/*
 * Declares a PedometerPacket subtype whose four constructors delegate to the superclass. Its
 * resolveSubclasses gives classesOf a one-entry array holding MtkTestLoop itself.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkTestLoop extends PedometerPacket {

    public MtkTestLoop(String s) {
        super(s);
    }

    public MtkTestLoop(byte[] b) {
        super(b);
    }

    public MtkTestLoop(byte[] b, String s) {
        super(b,s);
    }

    public MtkTestLoop(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkTestLoop.class});
    }
}
