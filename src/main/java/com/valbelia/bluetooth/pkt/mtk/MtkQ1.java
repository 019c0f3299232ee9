package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkQ1 extends PedometerPacket {
    public MtkQ1(String raw) {
        super(raw);
    }

    public MtkQ1(byte[] cmd) {
        super(cmd);
    }

    public MtkQ1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkQ1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
