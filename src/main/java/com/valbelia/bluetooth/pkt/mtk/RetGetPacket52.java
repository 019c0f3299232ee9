/*
 * Carries no ProtocolInfo key and overrides no resolution, so tag, value, timeout, code and
 * subclass lookup are exactly those of the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetGetPacket52 extends PedometerPacket {
    public RetGetPacket52(String raw) {
        super(raw);
    }

    public RetGetPacket52(byte[] cmd) {
        super(cmd);
    }

    public RetGetPacket52(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetGetPacket52(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
