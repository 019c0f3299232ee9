/*
 * Builds a PedometerPacket from a string, bytes, or bytes with a string and fields, unchanged, and
 * overrides resolveSubclasses to wrap MtkRssiReport in a one-element raw Class array for
 * classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket20 extends PedometerPacket {

    public SetPacket20(String s) {
        super(s);
    }

    public SetPacket20(byte[] b) {
        super(b);
    }

    public SetPacket20(byte[] b, String s) {
        super(b,s);
    }

    public SetPacket20(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkRssiReport, passed through classesOf rather than this class
     * itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkRssiReport.class});
    }
}
