package com.valbelia.bluetooth.pkt.mtk;

public class MtkCodecSelect extends PedometerPacket {

    public MtkCodecSelect(String s) {
        super(s);
    }

    public MtkCodecSelect(byte[] b) {
        super(b);
    }

    public MtkCodecSelect(byte[] b, String s) {
        super(b,s);
    }

    public MtkCodecSelect(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkCodecChoice; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkCodecChoice.class});
    }
}
