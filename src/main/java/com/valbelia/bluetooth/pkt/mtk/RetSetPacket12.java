/*
 * A PedometerPacket subtype with no ProtocolInfo key and no resolveSubclasses override, so
 * resolution and every accessor are whatever the superclass provides.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class RetSetPacket12 extends PedometerPacket {
    public RetSetPacket12(String data) {
        super(data);
    }

    public RetSetPacket12(byte[] bytes) {
        super(bytes);
    }

    public RetSetPacket12(byte[] bytes, String data) {
        super(bytes, data);
    }

    public RetSetPacket12(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
