package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkQ1 alone; MtkL3 itself is never among the candidates.
 */
public class MtkL3 extends PedometerPacket {
    public MtkL3(String raw) {
        super(raw);
    }

    public MtkL3(byte[] cmd) {
        super(cmd);
    }

    public MtkL3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkL3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkQ1.class);
    }
}
