/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket16 extends PedometerPacket {
    public RetSetPacket16(String raw) {
        super(raw);
    }

    public RetSetPacket16(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket16(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket16(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
