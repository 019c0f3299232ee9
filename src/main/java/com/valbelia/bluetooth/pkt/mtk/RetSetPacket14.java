/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket14 extends PedometerPacket {
    public RetSetPacket14(String raw) {
        super(raw);
    }

    public RetSetPacket14(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket14(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket14(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
