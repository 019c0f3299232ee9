/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket14 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket14 alone; SetPacket14 itself is never among the candidates.
 */
public class SetPacket14 extends PedometerPacket {
    public SetPacket14(String raw) {
        super(raw);
    }

    public SetPacket14(byte[] cmd) {
        super(cmd);
    }

    public SetPacket14(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket14(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket14.class);
    }
}
