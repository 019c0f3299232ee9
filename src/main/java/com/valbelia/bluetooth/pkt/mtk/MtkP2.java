package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkP2 extends PedometerPacket {
    public MtkP2(String raw) {
        super(raw);
    }

    public MtkP2(byte[] cmd) {
        super(cmd);
    }

    public MtkP2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkP2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
