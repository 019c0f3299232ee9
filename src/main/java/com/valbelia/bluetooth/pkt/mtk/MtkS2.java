package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkS2 extends PedometerPacket {
    public MtkS2(String raw) {
        super(raw);
    }

    public MtkS2(byte[] cmd) {
        super(cmd);
    }

    public MtkS2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
