package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkM1 extends PedometerPacket {
    public MtkM1(String raw) {
        super(raw);
    }

    public MtkM1(byte[] cmd) {
        super(cmd);
    }

    public MtkM1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkM1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
