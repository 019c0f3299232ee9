/*
 * Four constructors hand their arguments straight to the matching PedometerPacket constructors;
 * the annotation key and the override are all this class adds.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,1"; resolution below returns only this class, no other subtype.
 */
@ProtocolInfo(key = "GET,1")
public class GetPacket1 extends PedometerPacket {
    public GetPacket1(String raw) {
        super(raw);
    }

    public GetPacket1(byte[] cmd) {
        super(cmd);
    }

    public GetPacket1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket1.class);
    }
}
