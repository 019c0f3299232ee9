package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkO2 alone; MtkL4 itself is never among the candidates.
 */
public class MtkL4 extends PedometerPacket {
    public MtkL4(String raw) {
        super(raw);
    }

    public MtkL4(byte[] cmd) {
        super(cmd);
    }

    public MtkL4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkL4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkO2.class);
    }
}
