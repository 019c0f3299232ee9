/*
 * Gives PedometerPacket a separate subtype that can be built from a string, a byte array, bytes
 * plus a string, or bytes, a string and a string array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class RetSetPacket46 extends PedometerPacket {
    public RetSetPacket46(String data) {
        super(data);
    }

    public RetSetPacket46(byte[] bytes) {
        super(bytes);
    }

    public RetSetPacket46(byte[] bytes, String data) {
        super(bytes, data);
    }

    public RetSetPacket46(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
