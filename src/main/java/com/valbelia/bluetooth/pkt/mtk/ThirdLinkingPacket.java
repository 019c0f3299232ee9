package com.valbelia.bluetooth.pkt.mtk;

public class ThirdLinkingPacket extends PedometerPacket {
    public ThirdLinkingPacket(String data) {
        super(data);
    }

    public ThirdLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public ThirdLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public ThirdLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names ThirdLinkedPacket as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{ThirdLinkedPacket.class});
    }
}
