package com.valbelia.bluetooth.pkt.mtk;

public class MtkRadioConfig extends PedometerPacket {

    public MtkRadioConfig(String s) {
        super(s);
    }

    public MtkRadioConfig(byte[] b) {
        super(b);
    }

    public MtkRadioConfig(byte[] b, String s) {
        super(b,s);
    }

    public MtkRadioConfig(byte[] b, String s, String[] fields) {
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
