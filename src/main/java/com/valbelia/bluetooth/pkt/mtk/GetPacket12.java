/*
 * Inherits every accessor and check from PedometerPacket, so tag, value, timeout and change tests
 * behave as in the superclass; the four constructor shapes mirror its text, bytes, bytes-with-text
 * and bytes-with-fields forms.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class GetPacket12 extends PedometerPacket {
    public GetPacket12(String data) {
        super(data);
    }

    public GetPacket12(byte[] bytes) {
        super(bytes);
    }

    public GetPacket12(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket12(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket12.class});
    }
}
