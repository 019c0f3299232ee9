package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class FourthSelfResolvingPacket extends PedometerPacket {
    public FourthSelfResolvingPacket(String data) {
        super(data);
    }

    public FourthSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public FourthSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FourthSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class and no other.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FourthSelfResolvingPacket.class});
    }
}
