package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkN2 extends PedometerPacket {
    public MtkN2(String raw) {
        super(raw);
    }

    public MtkN2(byte[] cmd) {
        super(cmd);
    }

    public MtkN2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
