/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket15 extends PedometerPacket {
    public RetSetPacket15(String raw) {
        super(raw);
    }

    public RetSetPacket15(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket15(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket15(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
