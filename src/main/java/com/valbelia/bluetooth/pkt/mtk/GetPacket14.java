/*
 * Inherits every accessor and check from PedometerPacket, so tag, value, timeout and change tests
 * behave as in the superclass; the four constructors mirror its text, bytes, bytes-with-text and
 * bytes-with-fields forms.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class GetPacket14 extends PedometerPacket {
    public GetPacket14(String data) {
        super(data);
    }

    public GetPacket14(byte[] bytes) {
        super(bytes);
    }

    public GetPacket14(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket14(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class and no other.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket14.class});
    }
}
