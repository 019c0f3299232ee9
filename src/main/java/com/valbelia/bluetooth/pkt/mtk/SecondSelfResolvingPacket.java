package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class SecondSelfResolvingPacket extends PedometerPacket {
    public SecondSelfResolvingPacket(String data) {
        super(data);
    }

    public SecondSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public SecondSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SecondSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class and no other.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{SecondSelfResolvingPacket.class});
    }
}
