package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class NinthPlainPacket extends PedometerPacket {
    public NinthPlainPacket(String data) {
        super(data);
    }

    public NinthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public NinthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public NinthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
