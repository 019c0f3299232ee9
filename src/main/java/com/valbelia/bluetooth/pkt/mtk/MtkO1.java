package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkO1 extends PedometerPacket {
    public MtkO1(String raw) {
        super(raw);
    }

    public MtkO1(byte[] cmd) {
        super(cmd);
    }

    public MtkO1(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO1(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
