/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket13 extends PedometerPacket {
    public RetSetPacket13(String raw) {
        super(raw);
    }

    public RetSetPacket13(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket13(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket13(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
