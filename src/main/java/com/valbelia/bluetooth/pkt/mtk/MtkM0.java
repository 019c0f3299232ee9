package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkM0 extends PedometerPacket {
    public MtkM0(String raw) {
        super(raw);
    }

    public MtkM0(byte[] cmd) {
        super(cmd);
    }

    public MtkM0(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM0(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
