package com.valbelia.bluetooth.pkt.mtk;

public class MtkR4 extends PedometerPacket {
    public MtkR4(String raw) {
        super(raw);
    }

    public MtkR4(byte[] cmd) {
        super(cmd);
    }

    public MtkR4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkR4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolution yields MtkClockSync alone; MtkR4 itself is never among the candidates.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkClockSync.class);
    }
}
