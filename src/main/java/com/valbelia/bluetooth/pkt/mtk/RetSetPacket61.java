/*
 * Lets code hold this response as its own PedometerPacket type, built from a string, a byte array,
 * bytes with a string, or bytes with a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket61 extends PedometerPacket {
    public RetSetPacket61(String raw) {
        super(raw);
    }

    public RetSetPacket61(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket61(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket61(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
