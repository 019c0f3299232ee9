/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket15 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket15 alone; SetPacket15 itself is never among the candidates.
 */
public class SetPacket15 extends PedometerPacket {
    public SetPacket15(String raw) {
        super(raw);
    }

    public SetPacket15(byte[] cmd) {
        super(cmd);
    }

    public SetPacket15(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket15(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket15.class);
    }
}
