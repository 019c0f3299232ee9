package com.valbelia.bluetooth.pkt.mtk;

public class MtkR3 extends PedometerPacket {
    public MtkR3(String raw) {
        super(raw);
    }

    public MtkR3(byte[] cmd) {
        super(cmd);
    }

    public MtkR3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkR3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolution yields MtkAddressInfo alone; MtkR3 itself is never among the candidates.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkAddressInfo.class);
    }
}
