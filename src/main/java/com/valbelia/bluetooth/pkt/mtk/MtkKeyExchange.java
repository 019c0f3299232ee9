package com.valbelia.bluetooth.pkt.mtk;

public class MtkKeyExchange extends PedometerPacket {

    public MtkKeyExchange(String s) {
        super(s);
    }

    public MtkKeyExchange(byte[] b) {
        super(b);
    }

    public MtkKeyExchange(byte[] b, String s) {
        super(b,s);
    }

    public MtkKeyExchange(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * The only class returned is MtkAuthChallenge; extend the array given to classesOf to add more
     * types.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkAuthChallenge.class});
    }
}
