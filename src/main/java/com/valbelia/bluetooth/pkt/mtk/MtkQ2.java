package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkQ2 extends PedometerPacket {
    public MtkQ2(String raw) {
        super(raw);
    }

    public MtkQ2(byte[] cmd) {
        super(cmd);
    }

    public MtkQ2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkQ2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
