package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkP2 alone; MtkM4 itself is never among the candidates.
 */
public class MtkM4 extends PedometerPacket {
    public MtkM4(String raw) {
        super(raw);
    }

    public MtkM4(byte[] cmd) {
        super(cmd);
    }

    public MtkM4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkP2.class);
    }
}
