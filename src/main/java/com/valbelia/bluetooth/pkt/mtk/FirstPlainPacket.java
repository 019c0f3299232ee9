package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class FirstPlainPacket extends PedometerPacket {
    public FirstPlainPacket(String data) {
        super(data);
    }

    public FirstPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public FirstPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FirstPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
