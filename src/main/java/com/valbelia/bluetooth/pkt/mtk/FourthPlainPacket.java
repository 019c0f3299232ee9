package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class FourthPlainPacket extends PedometerPacket {
    public FourthPlainPacket(String data) {
        super(data);
    }

    public FourthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public FourthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FourthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
