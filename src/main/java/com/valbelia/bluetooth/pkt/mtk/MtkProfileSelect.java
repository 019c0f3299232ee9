package com.valbelia.bluetooth.pkt.mtk;

public class MtkProfileSelect extends PedometerPacket {

    public MtkProfileSelect(String s) {
        super(s);
    }

    public MtkProfileSelect(byte[] b) {
        super(b);
    }

    public MtkProfileSelect(byte[] b, String s) {
        super(b,s);
    }

    public MtkProfileSelect(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkProfileChoice; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkProfileChoice.class});
    }
}
