package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkS1 alone; MtkN3 itself is never among the candidates.
 */
public class MtkN3 extends PedometerPacket {
    public MtkN3(String raw) {
        super(raw);
    }

    public MtkN3(byte[] cmd) {
        super(cmd);
    }

    public MtkN3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkS1.class);
    }
}
