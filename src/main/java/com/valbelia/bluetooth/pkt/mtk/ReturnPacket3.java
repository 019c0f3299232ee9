/*
 * Marks a packet as its own PedometerPacket subtype, built from a string, a byte array, bytes with
 * a string, or bytes with a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class ReturnPacket3 extends PedometerPacket {
    public ReturnPacket3(String raw) {
        super(raw);
    }

    public ReturnPacket3(byte[] cmd) {
        super(cmd);
    }

    public ReturnPacket3(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public ReturnPacket3(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
