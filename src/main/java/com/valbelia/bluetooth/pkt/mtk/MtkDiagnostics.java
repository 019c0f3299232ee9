/*
 * Declares a PedometerPacket subtype with pass-through constructors. Its resolveSubclasses lists
 * MtkDiagnostics itself as the only entry handed to classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkDiagnostics extends PedometerPacket {

    public MtkDiagnostics(String s) {
        super(s);
    }

    public MtkDiagnostics(byte[] b) {
        super(b);
    }

    public MtkDiagnostics(byte[] b, String s) {
        super(b,s);
    }

    public MtkDiagnostics(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkDiagnostics.class});
    }
}
