package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkP1 extends PedometerPacket {
    public MtkP1(String raw) {
        super(raw);
    }

    public MtkP1(byte[] cmd) {
        super(cmd);
    }

    public MtkP1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
