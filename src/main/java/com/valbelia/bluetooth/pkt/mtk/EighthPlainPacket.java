package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class EighthPlainPacket extends PedometerPacket {
    public EighthPlainPacket(String data) {
        super(data);
    }

    public EighthPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public EighthPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public EighthPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
