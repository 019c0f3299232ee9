/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket25 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket25 alone; SetPacket25 itself is never among the candidates.
 */
public class SetPacket25 extends PedometerPacket {
    public SetPacket25(String raw) {
        super(raw);
    }

    public SetPacket25(byte[] cmd) {
        super(cmd);
    }

    public SetPacket25(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket25(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket25.class);
    }
}
