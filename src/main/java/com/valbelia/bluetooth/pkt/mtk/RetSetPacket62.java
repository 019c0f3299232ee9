/*
 * Gives a separate PedometerPacket type that can be built four ways: from a string, a byte array,
 * bytes plus a string, or bytes, a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket62 extends PedometerPacket {
    public RetSetPacket62(String raw) {
        super(raw);
    }

    public RetSetPacket62(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket62(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket62(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
