/*
 * A PedometerPacket subtype with no ProtocolInfo key; its constructors pass raw text, command
 * bytes, a device address, or response bytes with fetched strings straight to the superclass, and
 * tag and value handling is inherited.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket100 extends PedometerPacket {
    public GetPacket100(String raw) {
        super(raw);
    }

    public GetPacket100(byte[] cmd) {
        super(cmd);
    }

    public GetPacket100(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket100(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket100.class);
    }
}
