package com.valbelia.bluetooth.pkt.mtk;

public class MtkR2Alt extends PedometerPacket {
    public MtkR2Alt(String raw) {
        super(raw);
    }

    public MtkR2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkR2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkR2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkR2Alt.class);
    }
}
