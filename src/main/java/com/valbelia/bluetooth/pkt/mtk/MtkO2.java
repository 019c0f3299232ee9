package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class MtkO2 extends PedometerPacket {
    public MtkO2(String raw) {
        super(raw);
    }

    public MtkO2(byte[] cmd) {
        super(cmd);
    }

    public MtkO2(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkO2(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
