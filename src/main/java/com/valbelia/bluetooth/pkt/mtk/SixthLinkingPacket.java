package com.valbelia.bluetooth.pkt.mtk;

public class SixthLinkingPacket extends PedometerPacket {
    public SixthLinkingPacket(String data) {
        super(data);
    }

    public SixthLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public SixthLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SixthLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names SixthLinkedPacket as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{SixthLinkedPacket.class});
    }
}
