package com.valbelia.bluetooth.pkt.mtk;

public class FirstLinkingPacket extends PedometerPacket {

    public FirstLinkingPacket(String data) {
        super(data);
    }

    public FirstLinkingPacket(byte[] bytes) {
        super(bytes);
    }

    public FirstLinkingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FirstLinkingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names FirstLinkedPacket as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FirstLinkedPacket.class});
    }
}
