package com.valbelia.bluetooth.pkt.mtk;

public class MtkPairingStep extends PedometerPacket {

    public MtkPairingStep(String s) {
        super(s);
    }

    public MtkPairingStep(byte[] b) {
        super(b);
    }

    public MtkPairingStep(byte[] b, String s) {
        super(b,s);
    }

    public MtkPairingStep(byte[] b, String s, String[] fields) {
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
