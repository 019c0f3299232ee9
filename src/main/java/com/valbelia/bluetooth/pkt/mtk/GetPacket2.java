/*
 * A PedometerPacket subtype whose raw-text, command-byte, device-address and response-with-fields
 * constructors all delegate unchanged; tag, value and change tests come from the superclass, and
 * classesOf gets the single class as a bare argument.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,2"; resolution below returns only this class, no other subtype.
 */
@ProtocolInfo(key = "GET,2")
public class GetPacket2 extends PedometerPacket {
    public GetPacket2(String raw) {
        super(raw);
    }

    public GetPacket2(byte[] cmd) {
        super(cmd);
    }

    public GetPacket2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket2.class);
    }
}
