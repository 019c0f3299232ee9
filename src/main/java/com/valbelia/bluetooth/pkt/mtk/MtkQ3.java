package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkFirmwareInfo alone; MtkQ3 itself is never among the candidates.
 */
public class MtkQ3 extends PedometerPacket {
    public MtkQ3(String raw) {
        super(raw);
    }

    public MtkQ3(byte[] cmd) {
        super(cmd);
    }

    public MtkQ3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkQ3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkFirmwareInfo.class);
    }
}
