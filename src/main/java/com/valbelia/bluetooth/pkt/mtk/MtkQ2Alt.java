package com.valbelia.bluetooth.pkt.mtk;

public class MtkQ2Alt extends PedometerPacket {
    public MtkQ2Alt(String raw) {
        super(raw);
    }

    public MtkQ2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkQ2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkQ2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkQ2Alt.class);
    }
}
