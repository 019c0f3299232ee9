package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkN1 extends PedometerPacket {
    public MtkN1(String raw) {
        super(raw);
    }

    public MtkN1(byte[] cmd) {
        super(cmd);
    }

    public MtkN1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
