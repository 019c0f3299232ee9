/*
 * Lets code hold this response as its own PedometerPacket type, built from a string, a byte array,
 * bytes with a string, or bytes with a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket52 extends PedometerPacket {
    public RetSetPacket52(String raw) {
        super(raw);
    }

    public RetSetPacket52(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket52(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket52(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
