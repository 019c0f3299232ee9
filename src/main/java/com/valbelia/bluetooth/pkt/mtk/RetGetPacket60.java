/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetGetPacket60 extends PedometerPacket {
    public RetGetPacket60(String raw) {
        super(raw);
    }

    public RetGetPacket60(byte[] cmd) {
        super(cmd);
    }

    public RetGetPacket60(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetGetPacket60(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
