package com.valbelia.bluetooth.pkt.mtk;

public class MtkL2Alt extends PedometerPacket {
    public MtkL2Alt(String raw) {
        super(raw);
    }

    public MtkL2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkL2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkL2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkL2Alt.class);
    }
}
