/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket23 extends PedometerPacket {
    public RetSetPacket23(String raw) {
        super(raw);
    }

    public RetSetPacket23(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket23(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket23(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
