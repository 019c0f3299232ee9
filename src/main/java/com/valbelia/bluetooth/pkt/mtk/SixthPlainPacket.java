package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class SixthPlainPacket extends PedometerPacket {
    public SixthPlainPacket(String data) {
        super(data);
    }

    public SixthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public SixthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SixthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
