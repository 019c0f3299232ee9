/*
 * Builds a PedometerPacket from a string, bytes, or bytes with a string and fields, unchanged, and
 * overrides resolveSubclasses to wrap MtkLinkQuality in a one-element raw Class array for
 * classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket22 extends PedometerPacket {

    public SetPacket22(String s) {
        super(s);
    }

    public SetPacket22(byte[] b) {
        super(b);
    }

    public SetPacket22(byte[] b, String s) {
        super(b,s);
    }

    public SetPacket22(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkLinkQuality; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkLinkQuality.class});
    }
}
