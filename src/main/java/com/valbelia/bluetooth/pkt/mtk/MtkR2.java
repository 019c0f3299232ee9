package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkR2 extends PedometerPacket {
    public MtkR2(String raw) {
        super(raw);
    }

    public MtkR2(byte[] cmd) {
        super(cmd);
    }

    public MtkR2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkR2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
