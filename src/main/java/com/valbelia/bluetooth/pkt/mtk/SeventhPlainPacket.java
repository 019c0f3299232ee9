package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class SeventhPlainPacket extends PedometerPacket {
    public SeventhPlainPacket(String data) {
        super(data);
    }

    public SeventhPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public SeventhPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SeventhPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
