package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkR1 extends PedometerPacket {
    public MtkR1(String raw) {
        super(raw);
    }

    public MtkR1(byte[] cmd) {
        super(cmd);
    }

    public MtkR1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkR1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
