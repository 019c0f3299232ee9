package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkR1 alone; MtkM3 itself is never among the candidates.
 */
public class MtkM3 extends PedometerPacket {
    public MtkM3(String raw) {
        super(raw);
    }

    public MtkM3(byte[] cmd) {
        super(cmd);
    }

    public MtkM3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkR1.class);
    }
}
