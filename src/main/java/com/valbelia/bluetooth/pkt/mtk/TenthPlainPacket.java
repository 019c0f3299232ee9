package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class TenthPlainPacket extends PedometerPacket {
    public TenthPlainPacket(String data) {
        super(data);
    }

    public TenthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public TenthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public TenthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
