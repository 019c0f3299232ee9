package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkS0 extends PedometerPacket {
    public MtkS0(String raw) {
        super(raw);
    }

    public MtkS0(byte[] cmd) {
        super(cmd);
    }

    public MtkS0(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS0(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
