package com.valbelia.bluetooth.pkt.mtk;

public class MtkBondRequest extends PedometerPacket {

    public MtkBondRequest(String s) {
        super(s);
    }

    public MtkBondRequest(byte[] b) {
        super(b);
    }

    public MtkBondRequest(byte[] b, String s) {
        super(b,s);
    }

    public MtkBondRequest(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkBondResponse; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkBondResponse.class});
    }
}
