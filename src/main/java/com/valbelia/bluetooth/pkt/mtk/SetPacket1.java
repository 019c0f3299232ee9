/*
 * Declares a PedometerPacket subtype whose four constructors pass their inputs straight to the
 * superclass and whose resolveSubclasses hands classesOf the SetPacket1 class literal and returns
 * that call's result.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket1 extends PedometerPacket {
    public SetPacket1(String raw) {
        super(raw);
    }

    public SetPacket1(byte[] cmd) {
        super(cmd);
    }

    public SetPacket1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolves only to its own class; no other PedometerPacket subtype is offered.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(SetPacket1.class);
    }
}
