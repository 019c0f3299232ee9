package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkStatusQuery alone; MtkQ4 itself is never among the candidates.
 */
public class MtkQ4 extends PedometerPacket {
    public MtkQ4(String raw) {
        super(raw);
    }

    public MtkQ4(byte[] cmd) {
        super(cmd);
    }

    public MtkQ4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkQ4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkStatusQuery.class);
    }
}
