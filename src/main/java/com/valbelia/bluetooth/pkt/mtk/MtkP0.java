package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkP0 extends PedometerPacket {
    public MtkP0(String raw) {
        super(raw);
    }

    public MtkP0(byte[] cmd) {
        super(cmd);
    }

    public MtkP0(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP0(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
