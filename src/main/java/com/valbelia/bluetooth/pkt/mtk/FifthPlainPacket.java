package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class FifthPlainPacket extends PedometerPacket {
    public FifthPlainPacket(String data) {
        super(data);
    }

    public FifthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public FifthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FifthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
