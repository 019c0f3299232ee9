/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket24 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket24 alone; SetPacket24 itself is never among the candidates.
 */
public class SetPacket24 extends PedometerPacket {
    public SetPacket24(String raw) {
        super(raw);
    }

    public SetPacket24(byte[] cmd) {
        super(cmd);
    }

    public SetPacket24(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket24(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket24.class);
    }
}
