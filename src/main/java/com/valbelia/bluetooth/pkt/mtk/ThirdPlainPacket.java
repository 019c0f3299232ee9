package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class ThirdPlainPacket extends PedometerPacket {
    public ThirdPlainPacket(String data) {
        super(data);
    }

    public ThirdPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public ThirdPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public ThirdPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
