/*
 * Takes all of its tag, value, timeout and change behaviour from PedometerPacket; the four
 * constructors cover text, raw bytes, bytes with text, and bytes with text and a split field
 * array.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class GetPacket15 extends PedometerPacket {
    public GetPacket15(String data) {
        super(data);
    }

    public GetPacket15(byte[] bytes) {
        super(bytes);
    }

    public GetPacket15(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetPacket15(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{GetPacket15.class});
    }
}
