package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkO0 extends PedometerPacket {
    public MtkO0(String raw) {
        super(raw);
    }

    public MtkO0(byte[] cmd) {
        super(cmd);
    }

    public MtkO0(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO0(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
