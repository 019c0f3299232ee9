/*
 * A PedometerPacket subtype whose raw-text, command-byte, device-address and response-with-fields
 * constructors all delegate unchanged; tag, value and change tests come from the superclass, and
 * classesOf gets the single class as a bare argument.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Registered under key "GET,3"; resolution below returns only this class, no other subtype.
 */
@ProtocolInfo(key = "GET,3")
public class GetPacket3 extends PedometerPacket {
    public GetPacket3(String raw) {
        super(raw);
    }

    public GetPacket3(byte[] cmd) {
        super(cmd);
    }

    public GetPacket3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket3.class);
    }
}
