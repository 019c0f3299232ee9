/*
 * Declares a PedometerPacket subtype with pass-through constructors. Its single override,
 * resolveSubclasses, lists MtkHeartbeat itself as the one class passed to classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkHeartbeat extends PedometerPacket {

    public MtkHeartbeat(String s) {
        super(s);
    }

    public MtkHeartbeat(byte[] b) {
        super(b);
    }

    public MtkHeartbeat(byte[] b, String s) {
        super(b,s);
    }

    public MtkHeartbeat(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkHeartbeat.class});
    }
}
