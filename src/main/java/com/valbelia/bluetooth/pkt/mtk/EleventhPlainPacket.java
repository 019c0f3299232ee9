package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class EleventhPlainPacket extends PedometerPacket {
    public EleventhPlainPacket(String data) {
        super(data);
    }

    public EleventhPlainPacket(byte[] bytes) {
        super(bytes);
    }

    public EleventhPlainPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public EleventhPlainPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
