/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket23 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket23 alone; SetPacket23 itself is never among the candidates.
 */
public class SetPacket23 extends PedometerPacket {
    public SetPacket23(String raw) {
        super(raw);
    }

    public SetPacket23(byte[] cmd) {
        super(cmd);
    }

    public SetPacket23(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket23(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket23.class);
    }
}
