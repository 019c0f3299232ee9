package com.valbelia.bluetooth.pkt.mtk;

public class MtkLinkSetup extends PedometerPacket {

    public MtkLinkSetup(String s) {
        super(s);
    }

    public MtkLinkSetup(byte[] b) {
        super(b);
    }

    public MtkLinkSetup(byte[] b, String s) {
        super(b,s);
    }

    public MtkLinkSetup(byte[] b, String s, String[] fields) {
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
