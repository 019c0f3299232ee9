package com.valbelia.bluetooth.pkt.mtk;

public class MtkS3 extends PedometerPacket {
    public MtkS3(String raw) {
        super(raw);
    }

    public MtkS3(byte[] cmd) {
        super(cmd);
    }

    public MtkS3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkS3.class);
    }
}
