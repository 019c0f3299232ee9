package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkS2 alone; MtkP4 itself is never among the candidates.
 */
public class MtkP4 extends PedometerPacket {
    public MtkP4(String raw) {
        super(raw);
    }

    public MtkP4(byte[] cmd) {
        super(cmd);
    }

    public MtkP4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkS2.class);
    }
}
