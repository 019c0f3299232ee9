package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkS4 extends PedometerPacket {
    public MtkS4(String raw) {
        super(raw);
    }

    public MtkS4(byte[] cmd) {
        super(cmd);
    }

    public MtkS4(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS4(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
