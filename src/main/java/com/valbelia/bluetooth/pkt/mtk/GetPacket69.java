/*
 * A PedometerPacket subtype with no ProtocolInfo key; its constructors pass raw text, command
 * bytes, a device address, or response bytes with fetched strings straight to the superclass, and
 * tag and value handling is inherited.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket69 extends PedometerPacket {
    public GetPacket69(String raw) {
        super(raw);
    }

    public GetPacket69(byte[] cmd) {
        super(cmd);
    }

    public GetPacket69(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket69(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket69.class);
    }
}
