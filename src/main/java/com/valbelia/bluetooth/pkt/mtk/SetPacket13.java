/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket13 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket13 alone; SetPacket13 itself is never among the candidates.
 */
public class SetPacket13 extends PedometerPacket {
    public SetPacket13(String raw) {
        super(raw);
    }

    public SetPacket13(byte[] cmd) {
        super(cmd);
    }

    public SetPacket13(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket13(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket13.class);
    }
}
