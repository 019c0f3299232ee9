/*
 * Wraps PedometerPacket's four constructors unchanged and overrides resolveSubclasses, handing
 * classesOf the RetSetPacket26 class literal as its one argument and returning whatever array that
 * call produces.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields RetSetPacket26 alone; SetPacket26 itself is never among the candidates.
 */
public class SetPacket26 extends PedometerPacket {
    public SetPacket26(String raw) {
        super(raw);
    }

    public SetPacket26(byte[] cmd) {
        super(cmd);
    }

    public SetPacket26(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket26(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(RetSetPacket26.class);
    }
}
