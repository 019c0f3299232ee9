package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkT1 alone; MtkO3 itself is never among the candidates.
 */
public class MtkO3 extends PedometerPacket {
    public MtkO3(String raw) {
        super(raw);
    }

    public MtkO3(byte[] cmd) {
        super(cmd);
    }

    public MtkO3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkT1.class);
    }
}
