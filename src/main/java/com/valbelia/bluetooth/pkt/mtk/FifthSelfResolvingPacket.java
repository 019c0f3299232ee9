package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class FifthSelfResolvingPacket extends PedometerPacket {
    public FifthSelfResolvingPacket(String data) {
        super(data);
    }

    public FifthSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public FifthSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FifthSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FifthSelfResolvingPacket.class});
    }
}
