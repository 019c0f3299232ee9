package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkN0 extends PedometerPacket {
    public MtkN0(String raw) {
        super(raw);
    }

    public MtkN0(byte[] cmd) {
        super(cmd);
    }

    public MtkN0(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN0(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
