package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkT1 extends PedometerPacket {
    public MtkT1(String raw) {
        super(raw);
    }

    public MtkT1(byte[] cmd) {
        super(cmd);
    }

    public MtkT1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkT1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
