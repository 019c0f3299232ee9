/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket47 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket47 alone; SetPacket47 itself is never among the candidates.
 */
public class SetPacket47 extends PedometerPacket {
    public SetPacket47(String raw) {
        super(raw);
    }

    public SetPacket47(byte[] cmd) {
        super(cmd);
    }

    public SetPacket47(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket47(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket47.class);
    }
}
