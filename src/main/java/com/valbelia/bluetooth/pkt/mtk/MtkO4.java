package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkR2 alone; MtkO4 itself is never among the candidates.
 */
public class MtkO4 extends PedometerPacket {
    public MtkO4(String raw) {
        super(raw);
    }

    public MtkO4(byte[] cmd) {
        super(cmd);
    }

    public MtkO4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkR2.class);
    }
}
