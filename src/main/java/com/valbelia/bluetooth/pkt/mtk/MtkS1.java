package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkS1 extends PedometerPacket {
    public MtkS1(String raw) {
        super(raw);
    }

    public MtkS1(byte[] cmd) {
        super(cmd);
    }

    public MtkS1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkS1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
