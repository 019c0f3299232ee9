/*
 * Provides a distinct PedometerPacket type whose four constructors accept a string, a byte array,
 * bytes with a string, or bytes with a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class RetSetPacket47 extends PedometerPacket {
    public RetSetPacket47(String raw) {
        super(raw);
    }

    public RetSetPacket47(byte[] cmd) {
        super(cmd);
    }

    public RetSetPacket47(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetSetPacket47(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
