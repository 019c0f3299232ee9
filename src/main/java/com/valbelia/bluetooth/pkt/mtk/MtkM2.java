package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkM2 extends PedometerPacket {
    public MtkM2(String raw) {
        super(raw);
    }

    public MtkM2(byte[] cmd) {
        super(cmd);
    }

    public MtkM2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
