package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkQ2 alone; MtkN4 itself is never among the candidates.
 */
public class MtkN4 extends PedometerPacket {
    public MtkN4(String raw) {
        super(raw);
    }

    public MtkN4(byte[] cmd) {
        super(cmd);
    }

    public MtkN4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkQ2.class);
    }
}
