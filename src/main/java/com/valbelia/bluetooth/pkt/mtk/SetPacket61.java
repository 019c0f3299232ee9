/*
 * Builds a PedometerPacket from a string, bytes, or bytes with a string and fields, unchanged, and
 * overrides resolveSubclasses to wrap RetSetPacket61 in a one-element raw Class array for
 * classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket61 extends PedometerPacket {

    public SetPacket61(String s) {
        super(s);
    }

    public SetPacket61(byte[] b) {
        super(b);
    }

    public SetPacket61(byte[] b, String s) {
        super(b,s);
    }

    public SetPacket61(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is RetSetPacket61; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket61.class});
    }
}
