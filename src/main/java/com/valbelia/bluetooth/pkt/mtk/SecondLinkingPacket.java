package com.valbelia.bluetooth.pkt.mtk;

/**
 * Its constructors only forward to PedometerPacket; the only difference lies in resolution.
 */
public class SecondLinkingPacket extends PedometerPacket {
    public SecondLinkingPacket(String data) {
        super(data);
    }

    public SecondLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public SecondLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SecondLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names SecondLinkedPacket as the only resolution target, not this class.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{SecondLinkedPacket.class});
    }
}
