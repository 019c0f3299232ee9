/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket16 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket16 alone; SetPacket16 itself is never among the candidates.
 */
public class SetPacket16 extends PedometerPacket {
    public SetPacket16(String raw) {
        super(raw);
    }

    public SetPacket16(byte[] cmd) {
        super(cmd);
    }

    public SetPacket16(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket16(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket16.class);
    }
}
