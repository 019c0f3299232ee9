package com.valbelia.bluetooth.pkt.mtk;

public class MtkO2Alt extends PedometerPacket {
    public MtkO2Alt(String raw) {
        super(raw);
    }

    public MtkO2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkO2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkO2Alt.class);
    }
}
