package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class SeventhSelfResolvingPacket extends PedometerPacket {
    public SeventhSelfResolvingPacket(String data) {
        super(data);
    }

    public SeventhSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public SeventhSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SeventhSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class and no other.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{SeventhSelfResolvingPacket.class});
    }
}
