package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,2"; resolution below returns only this class, no other subtype.
 */
@PacketKey(key = "GET,2")
public class MtkP2Alt extends PedometerPacket {
    public MtkP2Alt(String raw) {
        super(raw);
    }

    public MtkP2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkP2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkP2Alt.class);
    }
}
