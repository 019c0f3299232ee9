/*
 * A PedometerPacket subtype with no ProtocolInfo key and no resolveSubclasses override, so
 * resolution and every accessor are whatever the superclass provides.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * No overrides; all four constructors forward their arguments unchanged to PedometerPacket.
 */
public class RetGetPacket12 extends PedometerPacket {
    public RetGetPacket12(String data) {
        super(data);
    }

    public RetGetPacket12(byte[] bytes) {
        super(bytes);
    }

    public RetGetPacket12(byte[] bytes, String data) {
        super(bytes, data);
    }

    public RetGetPacket12(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
