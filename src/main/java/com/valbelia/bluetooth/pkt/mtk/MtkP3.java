package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkPowerState alone; MtkP3 itself is never among the candidates.
 */
public class MtkP3 extends PedometerPacket {
    public MtkP3(String raw) {
        super(raw);
    }

    public MtkP3(byte[] cmd) {
        super(cmd);
    }

    public MtkP3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkPowerState.class);
    }
}
