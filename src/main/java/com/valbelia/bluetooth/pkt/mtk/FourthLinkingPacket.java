package com.valbelia.bluetooth.pkt.mtk;

/**
 * Its constructors only forward to PedometerPacket; the only difference lies in resolution.
 */
public class FourthLinkingPacket extends PedometerPacket {
    public FourthLinkingPacket(String data) {
        super(data);
    }

    public FourthLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public FourthLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FourthLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names FourthLinkedPacket as the only resolution target.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FourthLinkedPacket.class});
    }
}
