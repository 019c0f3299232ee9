package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,3"; resolution below returns only this class, no other subtype.
 */
@PacketKey(key = "GET,3")
public class MtkS2Alt extends PedometerPacket {
    public MtkS2Alt(String raw) {
        super(raw);
    }

    public MtkS2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkS2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkS2Alt.class);
    }
}
