/*
 * Builds a PedometerPacket from a string, bytes, or bytes with a string and fields, unchanged, and
 * overrides resolveSubclasses to wrap MtkPcmFormat in a one-element raw Class array for classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket21 extends PedometerPacket {

    public SetPacket21(String s) {
        super(s);
    }

    public SetPacket21(byte[] b) {
        super(b);
    }

    public SetPacket21(byte[] b, String s) {
        super(b,s);
    }

    public SetPacket21(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkPcmFormat, not this class; extend the array passed to
     * classesOf to add more.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkPcmFormat.class});
    }
}
