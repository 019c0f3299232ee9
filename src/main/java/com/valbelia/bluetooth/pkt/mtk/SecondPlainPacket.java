package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class SecondPlainPacket extends PedometerPacket {
    public SecondPlainPacket(String data) {
        super(data);
    }

    public SecondPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public SecondPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SecondPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
