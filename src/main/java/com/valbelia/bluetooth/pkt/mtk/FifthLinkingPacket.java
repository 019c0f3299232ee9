package com.valbelia.bluetooth.pkt.mtk;

public class FifthLinkingPacket extends PedometerPacket {
    public FifthLinkingPacket(String data) {
        super(data);
    }

    public FifthLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public FifthLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FifthLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names FifthLinkedPacket as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FifthLinkedPacket.class});
    }
}
