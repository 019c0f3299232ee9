package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,1"; resolution below returns only this class, no other subtype.
 */
@PacketKey(key = "GET,1")
public class MtkM2Alt extends PedometerPacket {
    public MtkM2Alt(String raw) {
        super(raw);
    }

    public MtkM2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkM2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkM2Alt.class);
    }
}
