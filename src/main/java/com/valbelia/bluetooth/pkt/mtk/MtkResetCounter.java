/*
 * Declares a PedometerPacket subtype with four pass-through constructors. Its resolveSubclasses
 * names MtkResetCounter itself as the only entry handed to classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkResetCounter extends PedometerPacket {

    public MtkResetCounter(String s) {
        super(s);
    }

    public MtkResetCounter(byte[] b) {
        super(b);
    }

    public MtkResetCounter(byte[] b, String s) {
        super(b,s);
    }

    public MtkResetCounter(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkResetCounter.class});
    }
}
